package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Route helper state, loaded at start-up with the route records. Kept in record "nx.routehelper"; it holds no fields of its own yet, so
 * loading checks only the stored type tag.
 */
public class RouteHelper extends StoredRecord {
    public RouteHelper(RecordStore storage) {
        super("nx.routehelper", storage);
    }

    protected short getType() {
        return 0;
    }

    public void clear() {
        storage.delete("nx.routehelper");
    }

    public void writeData(DataOutputStream out) throws IOException {
    }

    public void readData(DataInputStream in) throws IOException {
    }
}
