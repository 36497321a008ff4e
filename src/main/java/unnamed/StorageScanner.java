package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Index of the data files that the server keeps in step on this device: each file's name and
 * version. Stored in record "nx.sync".
 */
public class StorageScanner extends StoredRecord {
    private final Vector names = new Vector();
    private final Vector versions = new Vector();

    public StorageScanner(RecordStore store) {
        super("nx.sync", store);
    }

    protected short getType() {
        return 1;
    }

    /**
     * Reads the stored index; a missing one is empty, one of another version is dropped.
     */
    public void load() throws IOException {
        try {
            super.load();
        } catch (VersionException e) {
            clear();
        }
    }

    /**
     * Forgets every entry.
     */
    public void reset() {
        clear();
    }

    public synchronized void clear() {
        names.removeAllElements();
        versions.removeAllElements();
    }

    public synchronized int size() {
        return names.size();
    }

    public synchronized String getName(int i) {
        return (String) names.elementAt(i);
    }

    public synchronized int getVersion(int i) {
        return ((Integer) versions.elementAt(i)).intValue();
    }

    /**
     * Records the version of a file; version -1 removes its entry.
     */
    public synchronized void put(String name, int version) {
        int i = names.indexOf(name);
        if (i >= 0) {
            names.removeElementAt(i);
            versions.removeElementAt(i);
        }
        if (version >= 0) {
            names.addElement(name);
            versions.addElement(new Integer(version));
        }
    }

    RecordStore getStore() {
        return storage;
    }

    public synchronized void writeData(DataOutputStream out) throws IOException {
        out.writeInt(names.size());
        for (int i = 0; i < names.size(); i++) {
            out.writeUTF(getName(i));
            out.writeInt(getVersion(i));
        }
    }

    public synchronized void readData(DataInputStream in) throws IOException {
        clear();
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            names.addElement(in.readUTF());
            versions.addElement(new Integer(in.readInt()));
        }
    }
}
