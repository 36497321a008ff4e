package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The user's general data, loaded at start-up and wiped by the first reset item. Kept in record "nx.data"; it holds no fields of its own yet, so
 * loading checks only the stored type tag.
 */
public class DataStore extends StoredRecord {
    public DataStore(RecordStore storage) {
        super("nx.data", storage);
    }

    protected short getType() {
        return 0;
    }

    public void clear() {
        storage.delete("nx.data");
    }

    public void writeData(DataOutputStream out) throws IOException {
    }

    public void readData(DataInputStream in) throws IOException {
    }
}
