package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The trail of an address-tree session: the session's query followed by the user's steps, each
 * a tag byte and its value (1 node handle, 2 text, 3 stop flag).
 */
public class RecordWriter {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    RecordWriter(byte[] query) {
        bytes.write(query, 0, query.length);
    }

    /** Adds the step "the user chose this node". */
    public void write(Node node) {
        put(1, new Integer(node.getHandle()));
    }

    /** Adds the text to match below the chosen node; null counts as "". */
    public void write(String text) {
        put(2, text == null ? "" : text);
    }

    /** Adds the flag that stops the search at the chosen node. */
    public void write(boolean stop) {
        put(3, stop ? Boolean.TRUE : Boolean.FALSE);
    }

    private void put(int tag, Object value) {
        try {
            out.writeByte(tag);
            if (value instanceof Integer) {
                out.writeInt(((Integer) value).intValue());
            } else if (value instanceof String) {
                out.writeUTF((String) value);
            } else {
                out.writeBoolean(((Boolean) value).booleanValue());
            }
        } catch (IOException e) {
            // A byte array stream does not fail.
            throw new RuntimeException(e.toString());
        }
    }

    byte[] toByteArray() {
        return bytes.toByteArray();
    }
}
