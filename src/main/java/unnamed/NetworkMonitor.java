package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The route session with the server: the origin of the route being fetched, the token that names
 * the session in plan requests, and whether a download has succeeded since start. The token is
 * kept in record "nx.network", so a restart resumes the same session.
 */
public class NetworkMonitor extends StoredRecord {
    private String token = "";
    private long lastRefresh;

    public NetworkMonitor(RecordStore storage) {
        super("nx.network", storage);
    }

    protected short getType() {
        return 0;
    }

    /**
     * A new origin starts a new session with a new token.
     */
    public synchronized void setOrigin(Itinerary origin) {
        token = Long.toString(System.currentTimeMillis(), 36);
    }

    public synchronized String getToken() {
        return token;
    }

    /**
     * Called after a route was downloaded: the session is confirmed and saved. A failed save
     * keeps the token in memory only.
     */
    public void refresh() {
        synchronized (this) {
            lastRefresh = System.currentTimeMillis();
        }
        try {
            save();
        } catch (StorageException ignore) {
        }
    }

    /**
     * True once a download has succeeded since the app started.
     */
    public synchronized boolean isOnline() {
        return lastRefresh != 0L;
    }

    public synchronized void clear() {
        storage.delete("nx.network");
        token = "";
        lastRefresh = 0L;
    }

    public synchronized void writeData(DataOutputStream out) throws IOException {
        out.writeUTF(token);
    }

    public synchronized void readData(DataInputStream in) throws IOException {
        token = in.readUTF();
    }
}
