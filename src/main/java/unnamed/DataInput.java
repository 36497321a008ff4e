package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reader of typed objects and arrays. A section is an int length followed by that many bytes;
 * while a section reader is open, its outer reader refuses to read.
 */
public class DataInput {
    private final InputStream stream;
    private final DataInputStream data;
    private boolean inUse;

    public DataInput(InputStream in) {
        stream = in;
        data = new DataInputStream(in);
    }

    static InputStream getStream(DataInput in) {
        return in.stream;
    }

    static void setInUse(DataInput in, boolean inUse) {
        in.inUse = inUse;
    }

    private DataInputStream data() throws IOException {
        if (inUse) {
            throw new IOException("section open");
        }
        return data;
    }

    /**
     * Returns a reader bounded to the next section. endSection on it gives this reader back.
     */
    public DataInput beginSection() throws IOException {
        int length = data().readInt();
        inUse = true;
        return new DataInput(new BoundedInputStream(this, 0, length));
    }

    /**
     * Skips what is left of this section reader and closes it.
     */
    public void endSection() throws IOException {
        if (!(stream instanceof BoundedInputStream)) {
            throw new IllegalStateException();
        }
        byte[] rest = new byte[256];
        while (stream.read(rest, 0, rest.length) > 0) {
        }
        stream.close();
    }

    public byte readByte() throws IOException {
        return data().readByte();
    }

    public int readInt() throws IOException {
        return data().readInt();
    }

    public String readUTF() throws IOException {
        return data().readUTF();
    }

    /**
     * An int count, then that many big-endian shorts.
     */
    public short[] readShorts() throws IOException {
        short[] values = new short[readInt()];
        for (int i = 0; i < values.length; i++) {
            values[i] = data.readShort();
        }
        return values;
    }

    public int[] readInts() throws IOException {
        int[] values = new int[readInt()];
        for (int i = 0; i < values.length; i++) {
            values[i] = data.readInt();
        }
        return values;
    }

    public String[] readStrings() throws IOException {
        String[] values = new String[readInt()];
        for (int i = 0; i < values.length; i++) {
            values[i] = data.readUTF();
        }
        return values;
    }

    public byte[] readBytes() throws IOException {
        byte[] values = new byte[readInt()];
        data.readFully(values);
        return values;
    }
}
