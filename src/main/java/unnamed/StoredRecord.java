/*
 * Base for objects stored as one named record: the stream starts with a short type tag from
 * getType, followed by whatever writeData writes. load reads the tag, checks it with matchesType
 * and hands the rest to readVersionedData, which by default calls readData. save writes the tag
 * and then writeData.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class StoredRecord {
    private final String storeName;
    protected final RecordStore storage;

    protected StoredRecord(String name, RecordStore storage) {
        this.storeName = name;
        this.storage = storage;
    }

    protected boolean matchesType(short version) {
        return getType() == version;
    }

    protected abstract short getType();

    public abstract void clear();

    protected void load() throws IOException, VersionException {
        try {
            InputStream in;
            try {
                in = storage.openInput(storeName);
            } catch (RecordNotFoundException e) {
                // A missing record is not an error; the object keeps its current values.
                return;
            }
            DataInputStream data = new DataInputStream(in);
            try {
                short type = data.readShort();
                if (!matchesType(type)) {
                    throw new VersionException();
                }
                readVersionedData(data, type);
            } finally {
                StreamUtil.closeQuietly(data);
            }
        } catch (VersionException e) {
            // A record with an unexpected tag is deleted before the exception goes on, so a later
            // load finds no record.
            storage.delete(storeName);
            throw e;
        } catch (IOException e) {
            throw e;
        }
    }

    public void save() throws StorageException {
        OutputStream stream = storage.openOutput(storeName);
        DataOutputStream dataOut = new DataOutputStream(stream);
        try {
            try {
                dataOut.writeShort(getType());
                writeData(dataOut);
            } catch (IOException e) {
                throw new StorageException(e);
            }
        } finally {
            try {
                // Closing runs even when writing failed; an exception thrown here replaces any
                // exception from the write.
                dataOut.close();
            } catch (IOException e) {
                throw new StorageException(e);
            }
        }
    }

    public abstract void writeData(DataOutputStream data) throws IOException;

    public abstract void readData(DataInputStream data) throws IOException;

    /**
     * Subclasses can override this to read older layouts by the stored tag, but only tags that
     * matchesType accepts get this far.
     */
    protected void readVersionedData(DataInputStream data, short version) throws IOException {
        readData(data);       
    }
}
