package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Receives location links by SMS on the application's port and hands each text message to
 * {@link AbstractNetworkScreen#openWithParams}. Messages are sent by {@link PayloadSender}.
 */
public class SmsService extends AbstractNetworkScreen {
    /** The server connection that incoming messages arrive on. */
    public static final String LISTEN_URL = "sms://:6844";

    private MessageConnection connection;

    /**
     * Opens the listening connection and starts the receiving thread. Without messaging support
     * nothing starts. The superclass declares start() abstract, so the worker loop runs on a
     * thread of its own.
     */
    public void start() {
        if (canProcess() && open()) {
            new Thread(this, getName()).start();
        }
    }

    /**
     * True when the device has the messaging API.
     */
    public boolean canProcess() {
        try {
            Class.forName("javax.wireless.messaging.MessageConnection");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public synchronized boolean isActive() {
        return connection != null;
    }

    /**
     * Closes and reopens the listening connection, for instance after it failed.
     */
    public void refresh() {
        close();
        open();
    }

    /**
     * Also closes the connection, as the receiving thread is not the worker's own and waits in
     * receive until then.
     */
    public void killWorker() {
        super.killWorker();
        close();
    }

    private synchronized boolean open() {
        if (connection == null) {
            try {
                connection = (MessageConnection) Connector.open(LISTEN_URL);
            } catch (IOException e) {
                return false;
            } catch (SecurityException e) {
                return false;
            }
        }
        return true;
    }

    private void close() {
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

    /**
     * Waits for the next message and dispatches it. Non-text messages are skipped. The thread
     * ends when the connection is closed.
     */
    public boolean performTask() {
        MessageConnection c;
        synchronized (this) {
            c = connection;
        }
        if (c == null) {
            return false;
        }
        try {
            Message m = c.receive();
            if (m instanceof TextMessage) {
                String text = ((TextMessage) m).getPayloadText();
                if (text != null) {
                    openWithParams(m.getAddress(), text);
                }
            }
        } catch (IOException e) {
            synchronized (this) {
                return connection != null;
            }
        }
        return true;
    }
}
