package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A place: a name, a user label, an optional phone number and a position. A place without a
 * position is not resolved yet and must go through a dialog or the server first. Kind 1 is a
 * phone-book contact, kind 4 the user's GPS position, which is resolved when it is used.
 */
public class Contact {
    public static final int KIND_PHONEBOOK = 1;
    public static final int KIND_GPS = 4;

    private static final byte TAG_CONTACT = 0;
    private static final byte TAG_RECORD = 1;
    private static final byte TAG_CURSOR = 2;
    private static final byte TAG_MARKER = 3;

    private int kind;
    private String name;
    private String label;
    private String phone;
    private Fix position;

    public Contact() {
    }

    public Contact(Contact other) {
        copyFrom(other);
    }

    /**
     * Copies every field of other into this place; the position is copied, not shared.
     */
    public void copyFrom(Contact other) {
        kind = other.kind;
        name = other.name;
        label = other.label;
        phone = other.phone;
        position = other.position == null ? null : new Fix(other.position);
    }

    /**
     * A place is resolved when it has a position other than (0, 0).
     */
    public boolean isResolved() {
        return position != null && (position.x != 0 || position.y != 0);
    }

    /**
     * Takes the position of a resolved place (a GPS fix); null leaves this place as it is.
     */
    public void setResolved(Contact fix) {
        if (fix != null && fix.getPosition() != null) {
            setPosition(fix.getPosition());
        }
    }

    public Fix getPosition() {
        return position;
    }

    public void setPosition(Fix p) {
        position = p == null ? null : new Fix(p);
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean hasPhone() {
        return phone != null && phone.length() > 0;
    }

    public String getPhone() {
        return phone == null ? "" : phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Writes the place with a leading type tag, so that read() rebuilds the same subclass.
     */
    public final void write(DataOutputStream out) throws IOException {
        out.writeByte(this instanceof ContactRecord ? TAG_RECORD
                : this instanceof RecordCursor ? TAG_CURSOR
                : this instanceof MarkerNode ? TAG_MARKER : TAG_CONTACT);
        writeFields(out);
    }

    public static Contact read(DataInputStream in) throws IOException {
        byte tag = in.readByte();
        Contact c;
        if (tag == TAG_RECORD) {
            c = new ContactRecord();
        } else if (tag == TAG_CURSOR) {
            c = new RecordCursor();
        } else if (tag == TAG_MARKER) {
            c = new MarkerNode();
        } else if (tag == TAG_CONTACT) {
            c = new Contact();
        } else {
            throw new IOException("bad place tag " + tag);
        }
        c.readFields(in);
        return c;
    }

    protected void writeFields(DataOutputStream out) throws IOException {
        out.writeInt(kind);
        writeString(out, name);
        writeString(out, label);
        writeString(out, phone);
        out.writeBoolean(position != null);
        if (position != null) {
            out.writeInt(position.x);
            out.writeInt(position.y);
        }
    }

    protected void readFields(DataInputStream in) throws IOException {
        kind = in.readInt();
        name = readString(in);
        label = readString(in);
        phone = readString(in);
        if (in.readBoolean()) {
            position = new Fix();
            position.x = in.readInt();
            position.y = in.readInt();
        } else {
            position = null;
        }
    }

    /** Writes a string that may be null. */
    static void writeString(DataOutputStream out, String s) throws IOException {
        out.writeBoolean(s != null);
        if (s != null) {
            out.writeUTF(s);
        }
    }

    static String readString(DataInputStream in) throws IOException {
        return in.readBoolean() ? in.readUTF() : null;
    }
}
