package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Recently used entries, newest first, at most MAX of them, kept in record "nx.history".
 */
public class HistoryList extends StoredRecord {
    private static final int MAX = 20;
    private final Vector entries = new Vector();

    public HistoryList(RecordStore storage) {
        super("nx.history", storage);
    }

    protected short getType() {
        return 0;
    }

    /**
     * The newest entry, or null when the list is empty.
     */
    public synchronized String top() {
        return entries.isEmpty() ? null : (String) entries.elementAt(0);
    }

    /**
     * Moves the entry to the front (an equal older one is dropped) and saves the list. A null
     * entry only saves.
     */
    public void push(String entry) throws StorageException {
        synchronized (this) {
            if (entry != null) {
                entries.removeElement(entry);
                entries.insertElementAt(entry, 0);
                if (entries.size() > MAX) {
                    entries.setSize(MAX);
                }
            }
        }
        save();
    }

    public synchronized void clear() {
        storage.delete("nx.history");
        entries.removeAllElements();
    }

    public synchronized void writeData(DataOutputStream out) throws IOException {
        out.writeInt(entries.size());
        for (int i = 0; i < entries.size(); i++) {
            out.writeUTF((String) entries.elementAt(i));
        }
    }

    public synchronized void readData(DataInputStream in) throws IOException {
        entries.removeAllElements();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            entries.addElement(in.readUTF());
        }
    }
}
