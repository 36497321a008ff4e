/*
 * Keeps a string-to-string settings map, stored as the "mp.registry" record. Each typed setter
 * encodes its value as text and saves the record at once. Booleans are stored as "1"/"0", longs as
 * decimal text, and floats as the decimal text of a double's bit pattern. Save failures are
 * ignored, so the in-memory values can be ahead of storage.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class PreferenceRegistry extends StoredRecord {
    private final Hashtable values;

    protected PreferenceRegistry(RecordStore store) {
        super("mp.registry", store);
        values = new Hashtable();
    }

    /**
     * A null value removes the key, and remove saves on its own.
     */
    private void putOrRemove(String key, String value) {
        if (value == null) {
            remove(key);
        } else {
            values.put(key, value);
        }
    }

    private void saveQuietly() {
        try {
            save();
        } catch (StorageException ignore) {
        }
    }

    /**
     * Format: an int count, then a UTF key and a UTF value for each entry. readData must read the
     * same layout back.
     */
    public void writeData(DataOutputStream dout) throws IOException {
        dout.writeInt(values.size());
        Enumeration e = values.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            String value = (String) values.get(key);
            dout.writeUTF(key);
            dout.writeUTF(value);
        }
    }

    /**
     * Loaded values replace the whole map instead of being merged into it.
     */
    public void readData(DataInputStream din) throws IOException {
        values.clear();
        int numElements = din.readInt();
        for (int i = 0; i < numElements; i++) {
            String key = din.readUTF();
            String value = din.readUTF();
            values.put(key, value);
        }
    }

    protected short getType() {
        return 0;
    }

    public synchronized String getString(String key, String def) {
        Object o = values.get(key);
        if (o == null) {
            return def;
        }
        return (String) o;
    }

    public synchronized void putString(String key, String value) {
        putOrRemove(key, value);
        saveQuietly();
    }

    /**
     * keys and values are parallel arrays, so values must be at least as long as keys. All the
     * entries are written and then saved once.
     */
    public synchronized void putLongs(String[] keys, long[] values) {
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            long value = values[i];
            putOrRemove(key, Long.toString(value));
        }
        saveQuietly();
    }

    /**
     * A stored value that is not a decimal long makes Long.parseLong throw NumberFormatException.
     */
    public synchronized long getLong(String key, long value) {
        String s = getString(key, null);
        if (s == null) {
            return value;
        }
        return Long.parseLong(s);
    }

    public synchronized float getFloat(String key, float value) {
        String s = getString(key, null);
        if (s == null) {
            return value;
        }
        // Floats are stored as the long bit pattern of a double, written as decimal text.
        return (float) Double.longBitsToDouble(Long.parseLong(s));
    }

    public void putFloat(String key, float value) {
        putLong(key, Double.doubleToLongBits(value));
    }

    public synchronized void putLong(String key, long value) {
        putString(key, Long.toString(value));
    }

    /**
     * Any stored text other than "1" reads as false.
     */
    public synchronized boolean getBoolean(String key, boolean value) {
        String s = getString(key, null);
        if (s == null) {
            return value;
        }
        return s.equals("1");
    }

    public synchronized void putBoolean(String key, boolean value) {
        putString(key, value ? "1" : "0");
    }

    /**
     * Only Boolean, Long and String values are accepted, and a null value also throws. Entries
     * before the bad one are already changed in memory but not saved.
     */
    public synchronized void putAll(String[] keys, Object[] values) {
        for (int i = 0; i < keys.length; i++) {
            Object value = values[i];
            String key = keys[i];
            String s;
            if (value instanceof Boolean) {
                s = ((Boolean) value).booleanValue() ? "1" : "0";
            } else if (value instanceof Long) {
                s = ((Long) value).toString();
            } else if (value instanceof String) {
                s = (String) value;
            } else {
                throw new RuntimeException();
            }
            putOrRemove(key, s);
        }
        saveQuietly();
    }

    public synchronized void remove(String key) {
        values.remove(key);
        saveQuietly();
    }

    /**
     * Deletes the stored record and empties the map without saving, so nothing is written until
     * the next setter.
     */
    public synchronized void clear() {
        storage.delete("mp.registry");
        values.clear();
    }
}
