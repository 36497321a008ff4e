package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Packs a message text and a place into the Base64 text of a link, and back. The packed data is
 * a format byte, the text, a flag, then either the whole place (flag set) or only its name and
 * position, which keeps the SMS short.
 */
public final class MessageCodec {
    private static final byte FORMAT = 1;

    private MessageCodec() {
    }

    public static String encode(String text, Contact place, boolean whole) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(FORMAT);
            out.writeUTF(text == null ? "" : text);
            out.writeBoolean(whole);
            if (whole) {
                place.write(out);
            } else {
                String name = place.getName();
                out.writeUTF(name == null ? "" : name);
                Fix p = place.getPosition();
                out.writeInt(p == null ? 0 : p.x);
                out.writeInt(p == null ? 0 : p.y);
            }
            byte[] data = bytes.toByteArray();
            ByteArrayOutputStream chars = new ByteArrayOutputStream();
            new Base64Codec().encode(data, 0, data.length, chars);
            return new String(chars.toByteArray());
        } catch (IOException e) {
            // in-memory streams do not fail
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Returns {text, place}; anything that is not a packed message is an IOException.
     */
    public static Object[] decode(String message) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            new Base64Codec().decode(message.trim(), bytes);
        } catch (RuntimeException e) {
            throw new IOException("not a message link");
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        if (in.readByte() != FORMAT) {
            throw new IOException("unknown message format");
        }
        String text = in.readUTF();
        Contact place;
        if (in.readBoolean()) {
            place = Contact.read(in);
        } else {
            place = new Contact();
            String name = in.readUTF();
            if (name.length() > 0) {
                place.setName(name);
            }
            Fix p = new Fix();
            p.x = in.readInt();
            p.y = in.readInt();
            place.setPosition(p);
        }
        return new Object[] {text, place};
    }
}
