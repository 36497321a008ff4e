/*
 * Typed values live in a Hashtable behind synchronized methods and travel through the
 * DataInput/DataOutput pair that TypeRegistry uses. readFrom replaces every entry from a stream,
 * and writeTo writes them back, choosing each kind byte from the value's runtime class. merge
 * hands the whole map to DataOutput.writeObject, and getMagic supplies the four-character tag that
 * identifies this type.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A map from string keys to strings, string arrays, ints, int arrays and arrays of tagged
 * objects. Its stored form is the entry count, then per entry the key, a kind byte and the value.
 */
public class PropertyMap implements ImageRef {
    /**
     * Four-character type tag returned by getMagic; the constants after it are the kind bytes
     * stored before each value.
     */
    private static final int MAGIC = TypeRegistry.fourCc('P', 'M', 'A', 'P');
    private static final int STRING = 1;
    private static final int STRINGS = 2;
    private static final int INT = 3;
    private static final int INTS = 4;
    private static final int OBJECTS = 5;

    private final Hashtable values = new Hashtable();

    public int getMagic() {
        return MAGIC;
    }

    /**
     * A null value removes the key. Other values must be String, String[], Integer, int[] or
     * ImageRef[].
     */
    public synchronized void put(String key, Object value) {
        // Hashtable does not accept null values, so a null removes the key instead of storing it.
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public synchronized boolean has(String key) {
        return values.containsKey(key);
    }

    public synchronized boolean isEmpty() {
        return values.isEmpty();
    }

    /**
     * Null when the key is absent.
     */
    public synchronized String get(String key) {
        // Each typed getter casts the stored value, so reading a key under the wrong kind throws
        // ClassCastException, while an absent key gives null.
        return (String) values.get(key);
    }

    public synchronized String[] getStrings(String key) {
        return (String[]) values.get(key);
    }

    /**
     * An absent key reads as 0.
     */
    public synchronized int getInt(String key) {
        Integer value = (Integer) values.get(key);
        return value == null ? 0 : value.intValue();
    }

    public synchronized int[] getIntArray(String key) {
        return (int[]) values.get(key);
    }

    public synchronized ImageRef[] getArray(String key) {
        return (ImageRef[]) values.get(key);
    }

    /**
     * Writes this map, tagged as TypeRegistry reads it, into a request payload.
     */
    public void merge(DataOutputStream payload) throws IOException {
        new DataOutput(payload).writeObject(this);
    }

    public synchronized void readFrom(DataInput in) throws IOException, InstantiationException {
        // Clearing first means keys missing from the stream do not survive; if a read fails
        // partway, the map keeps only the entries read so far.
        values.clear();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String key = in.readUTF();
            // Any kind byte other than 1 to 5 ends the read with an IOException that names the
            // kind.
            int kind = in.readByte();
            Object value;
            switch (kind) {
                case STRING:
                    value = in.readUTF();
                    break;
                case STRINGS:
                    value = in.readStrings();
                    break;
                case INT:
                    value = new Integer(in.readInt());
                    break;
                case INTS:
                    value = in.readInts();
                    break;
                case OBJECTS:
                    // An int count, then each element as a tagged object read through
                    // TypeRegistry; for example, a count of 2 reads two objects.
                    ImageRef[] objects = new ImageRef[in.readInt()];
                    TypeRegistry types = TypeRegistry.getInstance();
                    for (int j = 0; j < objects.length; j++) {
                        objects[j] = types.readObject(in);
                    }
                    value = objects;
                    break;
                default:
                    throw new IOException("kind " + kind);
            }
            values.put(key, value);
        }
    }

    public synchronized void writeTo(DataOutput out) throws IOException {
        // The count and the entries are taken under the same lock, so they agree; keys go out in
        // the Hashtable's enumeration order, and readFrom does not depend on that order.
        out.writeInt(values.size());
        Enumeration keys = values.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            Object value = values.get(key);
            out.writeUTF(key);
            if (value instanceof String) {
                out.writeByte(STRING);
                out.writeUTF((String) value);
            } else if (value instanceof String[]) {
                out.writeByte(STRINGS);
                out.writeStrings((String[]) value);
            } else if (value instanceof Integer) {
                out.writeByte(INT);
                out.writeInt(((Integer) value).intValue());
            } else if (value instanceof int[]) {
                out.writeByte(INTS);
                out.writeInts((int[]) value);
            } else {
                ImageRef[] objects = (ImageRef[]) value;
                out.writeByte(OBJECTS);
                out.writeInt(objects.length);
                for (int j = 0; j < objects.length; j++) {
                    out.writeObject(objects[j]);
                }
            }
        }
    }
}
