/*
 * Persists, as record "mp.tripinfo", which of two routing records is current, so new routing data
 * can be written under the alternate name.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TripInfoStorage extends StoredRecord {
    private String routingFile = "mp.routing";

    protected TripInfoStorage(RecordStore storage) {
        super("mp.tripinfo", storage);
    }

    public synchronized void clear() {
        storage.delete("mp.tripinfo");
        // Results are ignored; both routing records are deleted and the default name restored.
        if (!storage.delete("mp.routing")) {
        }
        if (!storage.delete("mp.routing.1")) {
        }
        routingFile = "mp.routing";
    }

    public void readData(DataInputStream dis) throws IOException {
        // The serialised form is only the current name, as one UTF string.
        routingFile = dis.readUTF();
    }

    public void writeData(DataOutputStream dos) throws IOException {
        dos.writeUTF(routingFile);
    }

    protected short getType() {
        return 1;
    }

    public synchronized String getRoutingFile() {
        return routingFile;
    }

    public synchronized String getAlternateFile() {
        // Returns the other of the two names; an unrecognised current name maps to "mp.routing".
        if (routingFile.equals("mp.routing")) {
            return "mp.routing.1";
        }
        if (routingFile.equals("mp.routing.1")) {
            return "mp.routing";
        }
        return "mp.routing";
    }


    public synchronized void switchRoutingFile(long version)
            throws StorageException {
        String curFile = null;
        String newFile = null;
        if (routingFile.equals("mp.routing")) {
            curFile = "mp.routing";
            newFile = "mp.routing.1";
        } else if (routingFile.equals("mp.routing.1")) {
            curFile = "mp.routing.1";
            newFile = "mp.routing";
        }
        // Throws before any state changes when the alternate record is missing.
        if (!storage.exists(newFile)) {
            throw new RuntimeException("Setting new actual map file failed,"
                    + " map file doesn't exist:" + newFile);
        }
        // Lets write the state
        routingFile = newFile;
        // Saved before the old record is deleted, so the stored name already points at the new
        // record.
        save();
        storage.delete(curFile);
    }

    public synchronized boolean hasRoutingFile() throws StorageException {
        return storage.exists(routingFile);
    }
}
