package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An address point to be resolved on the server's address tree: the typed text (subtitle or
 * area, street, house number, city, postcode), the handle of the tree node it was last resolved
 * to (-1 = none) and the part of the typed text not matched yet. A complete record was taken
 * from a search result and needs no address dialog.
 */
public class RecordCursor extends Contact {
    private String subtitle;
    private String street;
    private String house;
    private String city;
    private String postcode;
    private String value;
    private int address = -1;
    private boolean complete;

    public RecordCursor() {
    }

    public void copyFrom(Contact other) {
        super.copyFrom(other);
        if (other instanceof RecordCursor) {
            RecordCursor r = (RecordCursor) other;
            subtitle = r.subtitle;
            street = r.street;
            house = r.house;
            city = r.city;
            postcode = r.postcode;
            value = r.value;
            address = r.address;
            complete = r.complete;
        }
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    /**
     * A city point: it names a city but no street.
     */
    public boolean isCity() {
        return text(street).trim().length() == 0 && text(city).trim().length() > 0;
    }

    /**
     * Empties every field, the label included, and forgets the resolved position.
     */
    public void clear() {
        setName(null);
        setLabel(null);
        setPosition(null);
        subtitle = street = house = city = postcode = value = null;
        address = -1;
        complete = false;
    }

    public String getSubtitle() { return text(subtitle); }
    public void setSubtitle(String s) { subtitle = s; }
    public String getStreet() { return text(street); }
    public void setStreet(String s) { street = s; }
    public String getHouse() { return text(house); }
    public void setHouse(String s) { house = s; }
    public String getCity() { return text(city); }
    public void setCity(String s) { city = s; }
    public String getPostcode() { return text(postcode); }
    public void setPostcode(String s) { postcode = s; }

    /** The typed text not matched to a tree node yet; may be null. */
    public String getValue() { return value; }
    public void setValue(String s) { value = s; }

    /** Handle of the tree node this address was resolved to, -1 when none. */
    public int getAddress() { return address; }
    public void setAddress(int a) { address = a; }

    public void setComplete(boolean c) { complete = c; }

    /**
     * Gives an unnamed place without a label one made of its street, house number and city, as
     * lists show an unnamed place by its label.
     */
    public void labelUnnamed() {
        if (text(getName()).length() == 0 && getLabel() == null) {
            String place = (text(street) + ' ' + text(house)).trim();
            setLabel(text(city).length() == 0 ? place : place + ", " + city);
        }
    }

    protected void writeFields(DataOutputStream out) throws IOException {
        super.writeFields(out);
        writeString(out, subtitle);
        writeString(out, street);
        writeString(out, house);
        writeString(out, city);
        writeString(out, postcode);
        writeString(out, value);
        out.writeInt(address);
        out.writeBoolean(complete);
    }

    protected void readFields(DataInputStream in) throws IOException {
        super.readFields(in);
        subtitle = readString(in);
        street = readString(in);
        house = readString(in);
        city = readString(in);
        postcode = readString(in);
        value = readString(in);
        address = in.readInt();
        complete = in.readBoolean();
    }
}
