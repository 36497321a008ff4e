/*
 * Wraps one DataOutputStream, so every value goes out big-endian and in call order, and a reader
 * must read in that same order. Scalars are written as they are. Arrays are an int count followed
 * by each element. An object is an int tag followed by whatever the object writes back through
 * this same writer.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writer of typed objects and arrays in the layout DataInput reads.
 */
public class DataOutput {
    private final DataOutputStream data;

    public DataOutput(OutputStream out) {
        data = new DataOutputStream(out);
    }

    public void writeByte(int value) throws IOException {
        data.writeByte(value);
    }

    public void writeInt(int value) throws IOException {
        data.writeInt(value);
    }

    /**
     * Uses modified UTF-8 behind a two-byte length, so a string longer than 65535 encoded bytes
     * throws UTFDataFormatException.
     */
    public void writeUTF(String value) throws IOException {
        data.writeUTF(value);
    }

    public void writeShorts(short[] values) throws IOException {
        // For example, {1, 2} becomes 00 00 00 02 00 01 00 02. A null array throws
        // NullPointerException before any byte is written.
        data.writeInt(values.length);
        for (int i = 0; i < values.length; i++) {
            data.writeShort(values[i]);
        }
    }

    public void writeInts(int[] values) throws IOException {
        data.writeInt(values.length);
        for (int i = 0; i < values.length; i++) {
            data.writeInt(values[i]);
        }
    }

    public void writeStrings(String[] values) throws IOException {
        data.writeInt(values.length);
        for (int i = 0; i < values.length; i++) {
            data.writeUTF(values[i]);
        }
    }

    public void writeBytes(byte[] values) throws IOException {
        data.writeInt(values.length);
        data.write(values);
    }

    /**
     * The object's tag, then its fields. A null object is the tag 0 alone.
     */
    public void writeObject(ImageRef object) throws IOException {
        if (object == null) {
            data.writeInt(0);
        } else {
            data.writeInt(object.getMagic());
            object.writeTo(this);
        }
    }
}
