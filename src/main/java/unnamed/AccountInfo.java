package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Properties of the user's account, such as the recent search queries under "fsq", kept in
 * record "nx.account".
 */
public class AccountInfo extends StoredRecord {
    private PropertyMap properties = new PropertyMap();

    public AccountInfo(RecordStore storage) {
        super("nx.account", storage);
    }

    protected short getType() {
        return 0;
    }

    /**
     * The live map: changes show at once and are stored by save.
     */
    public synchronized PropertyMap getProperties() {
        return properties;
    }

    public synchronized void clear() {
        storage.delete("nx.account");
        properties = new PropertyMap();
    }

    public synchronized void writeData(DataOutputStream out) throws IOException {
        properties.writeTo(new DataOutput(out));
    }

    public synchronized void readData(DataInputStream in) throws IOException {
        PropertyMap map = new PropertyMap();
        try {
            map.readFrom(new DataInput(in));
        } catch (InstantiationException e) {
            throw new IOException(e.getMessage());
        }
        properties = map;
    }
}
