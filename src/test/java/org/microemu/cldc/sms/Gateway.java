package org.microemu.cldc.sms;

/** Test code alone lets the SMS gateway's stand-in accept, to show what a paid purchase does. */
public final class Gateway {
    private Gateway() {
    }

    public static void accept(boolean on) {
        Connection.accepting = on;
    }
}
