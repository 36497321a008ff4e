package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The trip types last received from the server and when they were taken into use, kept in
 * record "nx.triptypes". Until a list arrives there are none.
 */
public class TripTracker extends StoredRecord {
    private TripTypes types = new TripTypes(new TripType[0]);
    private long updated;

    public TripTracker(RecordStore storage) {
        super("nx.triptypes", storage);
    }

    protected short getType() {
        return 0;
    }

    public synchronized TripTypes getTypes() {
        return types;
    }

    /**
     * Reads a list in the server's layout; it replaces the current one.
     */
    public synchronized void read(DataInputStream in) throws IOException {
        types = TripTypes.read(in);
    }

    /**
     * Marks the current list as taken into use now.
     */
    public synchronized void commit() {
        updated = System.currentTimeMillis();
    }

    public synchronized void clear() {
        storage.delete("nx.triptypes");
        types = new TripTypes(new TripType[0]);
        updated = 0L;
    }

    public synchronized void writeData(DataOutputStream out) throws IOException {
        out.writeLong(updated);
        types.write(out);
    }

    public synchronized void readData(DataInputStream in) throws IOException {
        updated = in.readLong();
        types = TripTypes.read(in);
    }
}
