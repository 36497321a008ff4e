package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Brings the device's data files in step with the server (request 35 with the known files and
 * versions, reply 36 with the changed ones). A changed file is written or, when the server no
 * longer has it, deleted; the index is saved at the end.
 */
public class StorageSyncTask extends NetworkTask {
    private final StorageScanner index;

    public StorageSyncTask(StorageScanner index) {
        this.index = index;
    }

    protected boolean perform() throws IOException, ServerException {
        DataOutputStream out = connection.getOutput();
        out.writeUTF(getUserId());
        int known = index.size();
        out.writeInt(known);
        for (int i = 0; i < known; i++) {
            out.writeUTF(index.getName(i));
            out.writeInt(index.getVersion(i));
        }
        DataInputStream in = request(35, 36);
        RecordStore store = index.getStore();
        int changed = in.readInt();
        for (int i = 0; i < changed && !cancelled; i++) {
            String name = in.readUTF();
            int version = in.readInt();
            if (in.readBoolean()) {
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                OutputStream file = store.openOutput(name);
                try {
                    file.write(data);
                } finally {
                    file.close();
                }
                index.put(name, version);
            } else {
                store.delete(name);
                index.put(name, -1);
            }
        }
        index.save();
        return !cancelled;
    }
}
