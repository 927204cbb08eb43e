// Stand-in for the SMS gateway: MicroEmulator opens sms:// addresses through this class. The
// billing service behind it is not rebuilt, so every message is refused and every purchase ends
// unpaid.
package org.microemu.cldc.sms;

import java.io.IOException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;
import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    // Stays false here: only test code, in this package, lets messages through.
    static boolean accepting;

    public javax.microedition.io.Connection open(String name) throws IOException {
        return new Connection();
    }

    public Message newMessage(String type) {
        return new TextMessage() {
            public void setPayloadText(String data) {
            }
        };
    }

    public void send(Message msg) throws IOException {
        if (!accepting) {
            throw new IOException("message refused");
        }
    }

    public void close() {
    }
}
