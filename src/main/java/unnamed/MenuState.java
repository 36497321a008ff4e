package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The entry last chosen in the start menu, kept in record "nx.menu" so the menu reopens on it.
 */
public class MenuState extends StoredRecord {
    private int selected;

    public MenuState(RecordStore storage) {
        super("nx.menu", storage);
    }

    protected short getType() {
        return 0;
    }

    public synchronized int getSelected() {
        return selected;
    }

    /**
     * A failed save is ignored; the choice is then kept in memory only.
     */
    public void setSelected(int index) {
        synchronized (this) {
            selected = index;
        }
        try {
            save();
        } catch (StorageException ignore) {
        }
    }

    public synchronized void clear() {
        storage.delete("nx.menu");
        selected = 0;
    }

    public synchronized void writeData(DataOutputStream out) throws IOException {
        out.writeInt(selected);
    }

    public synchronized void readData(DataInputStream in) throws IOException {
        selected = in.readInt();
    }
}
