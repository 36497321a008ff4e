package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Position sending state, loaded at start-up and wiped with the user settings. Kept in record "nx.sender"; it holds no fields of its own yet, so
 * loading checks only the stored type tag.
 */
public class LocationSender extends StoredRecord {
    public LocationSender(RecordStore storage) {
        super("nx.sender", storage);
    }

    protected short getType() {
        return 0;
    }

    public void clear() {
        storage.delete("nx.sender");
    }

    public void writeData(DataOutputStream out) throws IOException {
    }

    public void readData(DataInputStream in) throws IOException {
    }
}
