package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends a text message to a target "number[:port]" over the phone's messaging API. abort closes a
 * send in progress, which then fails with an IOException.
 */
public class Uploader {
    private MessageConnection connection;

    public void send(String target, String text) throws IOException {
        MessageConnection c = (MessageConnection) Connector.open("sms://" + target);
        synchronized (this) {
            connection = c;
        }
        try {
            TextMessage message = (TextMessage) c.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(text);
            c.send(message);
        } finally {
            abort();
        }
    }

    public void abort() {
        MessageConnection c;
        synchronized (this) {
            c = connection;
            connection = null;
        }
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
