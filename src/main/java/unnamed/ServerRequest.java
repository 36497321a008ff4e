package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * One conversation with the server over a link lent by the AuthService. The request payload is
 * collected in getOutput() and sent as one packet by send(type), which returns the reply type; the
 * reply payload is then read from getInput(). The link is taken on the first send (or at once when
 * the service's connect() made this request) and given back by release().
 */
public class ServerRequest {
    private final AuthService service;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final DataOutputStream output = new DataOutputStream(buffer);
    private SocketPacketLink link;
    private DataInputStream input;
    private boolean broken;
    private volatile boolean aborted;

    ServerRequest(AuthService service) {
        this.service = service;
    }

    /**
     * Takes a link from the service unless this request already holds one. An aborted request
     * takes none.
     */
    synchronized void open() throws ConnectionException, InterruptedException {
        if (aborted) {
            throw new InterruptedException();
        }
        if (link == null) {
            link = service.acquire();
            broken = false;
        }
    }

    /**
     * The payload of the next request. It is emptied by each send.
     */
    public DataOutputStream getOutput() {
        return output;
    }

    /**
     * Sends the collected payload as a packet of the given type and waits for the reply header.
     * The payload of an earlier reply is skipped first.
     */
    public byte send(byte type) throws IOException {
        SocketPacketLink l;
        try {
            synchronized (this) {
                open();
                l = link;
            }
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
        byte[] data = buffer.toByteArray();
        buffer.reset();
        try {
            l.closeInput();
            byte reply = l.exchange(type, data);
            input = l.getDataInput();
            return reply;
        } catch (IOException e) {
            broken = true;
            throw e;
        }
    }

    /**
     * The payload of the last reply.
     */
    public DataInputStream getInput() {
        return input;
    }

    /**
     * Gives the link back to the service. A link whose last reply cannot be skipped to its end is
     * closed instead of kept.
     */
    public synchronized void release() {
        if (link == null) {
            return;
        }
        if (!broken) {
            try {
                link.closeInput();
            } catch (IOException e) {
                broken = true;
            }
        }
        service.giveBack(link, !broken);
        link = null;
        buffer.reset();
    }

    /**
     * Closes the link so that a send or read blocked on it fails at once.
     */
    public void abort() {
        aborted = true;
        SocketPacketLink l = link;
        if (l != null) {
            broken = true;
            try {
                l.shutdown();
            } catch (Exception e) {
                // the socket is gone either way
            }
        }
    }
}
