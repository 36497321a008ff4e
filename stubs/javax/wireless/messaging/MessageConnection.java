// Stand-in for the Wireless Messaging API (JSR 120) MessageConnection, which the emulator lacks.
// Connector.open("sms://...") reaches org.microemu.cldc.sms.Connection, which keeps messages in files.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {

    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    Message newMessage(String type, String address);

    void send(Message msg) throws IOException;

    Message receive() throws IOException;
}
