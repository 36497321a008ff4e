package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Places the user saved, newest first, at most MAX of them, kept in record "nx.points".
 */
public class PointCache extends StoredRecord {
    private static final int MAX = 50;
    private final Vector points = new Vector();

    public PointCache(RecordStore storage) {
        super("nx.points", storage);
    }

    protected short getType() {
        return 0;
    }

    /**
     * The places to offer: the given list when there is one, else the saved places.
     */
    public synchronized Contact[] filterForUse(Contact[] options) {
        if (options != null) {
            return options;
        }
        Contact[] result = new Contact[points.size()];
        points.copyInto(result);
        return result;
    }

    /**
     * Puts the place first; the oldest place drops out when the cache is full.
     */
    public synchronized void add(Contact place) {
        points.removeElement(place);
        points.insertElementAt(place, 0);
        if (points.size() > MAX) {
            points.setSize(MAX);
        }
    }

    public synchronized void clear() {
        storage.delete("nx.points");
        points.removeAllElements();
    }

    public synchronized void writeData(DataOutputStream out) throws IOException {
        out.writeInt(points.size());
        for (int i = 0; i < points.size(); i++) {
            ((Contact) points.elementAt(i)).write(out);
        }
    }

    public synchronized void readData(DataInputStream in) throws IOException {
        points.removeAllElements();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            points.addElement(Contact.read(in));
        }
    }
}
