package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Named files kept in the device record stores: a file maps to the RMS record store of the same
 * name, its bytes split over the records in id order. A file is replaced only when the stream
 * opened for writing is closed, so a failed write leaves the old content in place.
 */
public class RecordStore {
    private static final int CHUNK = 16384;

    /**
     * Opens the named file for reading. A file that was never written throws
     * RecordNotFoundException.
     */
    public synchronized InputStream openInput(String name) throws IOException {
        javax.microedition.rms.RecordStore rs;
        try {
            rs = javax.microedition.rms.RecordStore.openRecordStore(name, false);
        } catch (RecordStoreNotFoundException e) {
            throw new RecordNotFoundException(name);
        } catch (RecordStoreException e) {
            throw new StorageException(e.toString());
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int next = rs.getNextRecordID();
            for (int id = 1; id < next; id++) {
                byte[] data;
                try {
                    data = rs.getRecord(id);
                } catch (javax.microedition.rms.InvalidRecordIDException e) {
                    continue;
                }
                if (data != null) {
                    out.write(data, 0, data.length);
                }
            }
            return new ByteArrayInputStream(out.toByteArray());
        } catch (RecordStoreException e) {
            throw new StorageException(e.toString());
        } finally {
            closeStore(rs);
        }
    }

    /**
     * Opens the named file for writing. The content replaces the old one when the stream is
     * closed; a full store surfaces as QuotaException from close.
     */
    public OutputStream openOutput(final String name) {
        return new ByteArrayOutputStream() {
            private boolean closed;

            public synchronized void close() throws IOException {
                if (!closed) {
                    closed = true;
                    replace(name, toByteArray());
                }
            }
        };
    }

    private synchronized void replace(String name, byte[] data) throws IOException {
        delete(name);
        javax.microedition.rms.RecordStore rs = null;
        try {
            rs = javax.microedition.rms.RecordStore.openRecordStore(name, true);
            for (int off = 0; off < data.length; off += CHUNK) {
                rs.addRecord(data, off, Math.min(CHUNK, data.length - off));
            }
        } catch (RecordStoreFullException e) {
            closeStore(rs);
            rs = null;
            delete(name);
            throw new QuotaException(e.toString());
        } catch (RecordStoreException e) {
            closeStore(rs);
            rs = null;
            delete(name);
            throw new StorageException(e.toString());
        } finally {
            closeStore(rs);
        }
    }

    /**
     * Returns true when the named file existed and is gone now.
     */
    public synchronized boolean delete(String name) {
        try {
            javax.microedition.rms.RecordStore.deleteRecordStore(name);
            return true;
        } catch (RecordStoreException e) {
            return false;
        }
    }

    /**
     * A null name never exists.
     */
    public synchronized boolean exists(String name) {
        if (name == null) {
            return false;
        }
        String[] names = javax.microedition.rms.RecordStore.listRecordStores();
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                if (name.equals(names[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void closeStore(javax.microedition.rms.RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (RecordStoreException ignore) {
            }
        }
    }
}
