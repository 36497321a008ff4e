package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bookkeeping shared by packet links: the time of the last traffic and whether an idle link is kept open between requests ("user.auto.server.connection").
 */
public abstract class PacketLinkBase extends ProgressListener {
    private volatile long lastActivity = System.currentTimeMillis();
    private boolean keepOpen = true;

    /**
     * Takes the link options from the preferences.
     */
    void applySettings(PreferenceRegistry prefs) {
        keepOpen = prefs.getBoolean("user.auto.server.connection", true);
    }

    /**
     * True when an idle link should stay open for the next request.
     */
    boolean isKeptOpen() {
        return keepOpen;
    }

    protected void onProgress() {
        lastActivity = System.currentTimeMillis();
    }

    /**
     * Notes that a packet of the given size was written to the stream.
     */
    void recordWrite(OutputStream stream, int bytes) {
        lastActivity = System.currentTimeMillis();
    }

    /**
     * Notes that a packet of the given size arrived on the stream.
     */
    void recordRead(InputStream stream, int bytes) {
        lastActivity = System.currentTimeMillis();
    }

    /**
     * Milliseconds since the last byte went either way.
     */
    long getIdleTime() {
        return System.currentTimeMillis() - lastActivity;
    }

    /**
     * Sends a ping and waits for the answer.
     */
    protected abstract void sendPing() throws IOException;

    /**
     * Closes the streams and the connection.
     */
    protected abstract void shutdown();
}
