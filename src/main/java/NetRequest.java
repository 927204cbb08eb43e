import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * The SMS purchase: sends its text to sms://number through JSR-120, on a thread of its own.
 */
public final class NetRequest implements Runnable {
    private static boolean pending;
    // 0 once every message went out, 1 otherwise.
    private static int status;
    private int count;
    private String address;
    private String text;

    // count: how many messages the purchase takes.
    public void send(int count, String number, String text) {
        this.count = count;
        this.address = "sms://" + number;
        this.text = text;
        pending = true;
        status = 1;
        new Thread(this).start();
    }

    public void run() {
        int result = 0;
        try {
            MessageConnection connection = (MessageConnection) Connector.open(address);
            try {
                for (int i = 0; i < count; i++) {
                    TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
                    message.setPayloadText(text);
                    connection.send(message);
                }
            } finally {
                connection.close();
            }
        } catch (Exception e) {
            result = 1;
        }
        status = result;
        pending = false;
    }

    public static boolean isPending() {
        return pending;
    }

    public static int getStatus() {
        return status;
    }
}
