package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes single values on plain streams in the DataInputStream byte order, and closes
 * streams without failing. Every reader throws EOFException at the end of the stream.
 */
public final class StreamUtil {
    private StreamUtil() {
    }

    /**
     * A null stream is ignored, and so is a failure to close.
     */
    public static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignore) {
            }
        }
    }

    public static void closeQuietly(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignore) {
            }
        }
    }

    public static byte readByte(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException();
        }
        return (byte) b;
    }

    public static boolean readBoolean(InputStream in) throws IOException {
        return readByte(in) != 0;
    }

    public static short readShort(InputStream in) throws IOException {
        int hi = readByte(in) & 0xff;
        return (short) ((hi << 8) | (readByte(in) & 0xff));
    }

    public static int readInt(InputStream in) throws IOException {
        int hi = readShort(in) & 0xffff;
        return (hi << 16) | (readShort(in) & 0xffff);
    }

    /**
     * A string as writeUTF lays it out: a two-byte length, then modified UTF-8.
     */
    public static String readString(InputStream in) throws IOException {
        return new DataInputStream(in).readUTF();
    }

    public static void writeBoolean(OutputStream out, boolean value) throws IOException {
        out.write(value ? 1 : 0);
    }

    public static void writeShort(OutputStream out, short value) throws IOException {
        out.write((value >> 8) & 0xff);
        out.write(value & 0xff);
    }

    public static void writeInt(OutputStream out, int value) throws IOException {
        writeShort(out, (short) (value >> 16));
        writeShort(out, (short) value);
    }

    /**
     * The element count as an int, then each string as writeUTF writes it.
     */
    public static String[] readStringArray(DataInputStream in) throws IOException {
        String[] values = new String[in.readInt()];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readUTF();
        }
        return values;
    }

    public static void writeStringArray(String[] values, DataOutputStream out) throws IOException {
        out.writeInt(values.length);
        for (int i = 0; i < values.length; i++) {
            out.writeUTF(values[i]);
        }
    }
}
