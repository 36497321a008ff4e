package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A structured address or listing: street, house number, city, postcode, province, district and
 * country, the city id of the city database, the name parts and contact details of a business or
 * person listing. Text getters return "" for unset fields. A user edit clears the verified flag,
 * so the record must be resolved again before it counts as resolved.
 */
public class ContactRecord extends Contact {
    private static final int FIELDS = 24;
    private static final int STREET = 0, HOUSE = 1, CITY = 2, POSTCODE = 3, PROVINCE = 4,
            DISTRICT = 5, COUNTRY = 6, COUNTRY_CODE = 7, NOTE = 8, MAIL = 9, FAX = 10, WEB = 11,
            MISC = 12, OPEN = 13, PREFIX = 14, NICKNAME = 15, GIVEN = 16, ORGANIZATION = 17,
            FAMILY = 18, MIDDLE = 19, FLAT = 20, DESCRIPTION = 21,
            SITE = 22, SITE_TYPE = 23;

    private final String[] fields = new String[FIELDS];
    private int id = -1;
    private boolean verified = true;
    private boolean primary;

    public ContactRecord() {
    }

    private String get(int f) {
        return fields[f] == null ? "" : fields[f];
    }

    /**
     * Copies a plain place's fields, and a record's address fields as well.
     */
    public void copyFrom(Contact other) {
        super.copyFrom(other);
        if (other instanceof ContactRecord) {
            ContactRecord r = (ContactRecord) other;
            System.arraycopy(r.fields, 0, fields, 0, FIELDS);
            id = r.id;
            verified = r.verified;
            primary = r.primary;
        }
    }

    public boolean isResolved() {
        return verified && super.isResolved();
    }

    /**
     * False marks the fields as edited since the last resolve.
     */
    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    /**
     * The name set on the place, else a listing's organization, else the person's name parts.
     */
    public String getName() {
        String name = super.getName();
        if (name != null && name.length() > 0) {
            return name;
        }
        if (get(ORGANIZATION).length() > 0) {
            return get(ORGANIZATION);
        }
        String person = get(PREFIX) + ' ' + get(GIVEN) + ' ' + get(MIDDLE) + ' ' + get(FAMILY)
                + ' ' + get(NICKNAME);
        return person.trim().length() > 0 ? person : null;
    }

    /**
     * The title the record is confirmed under: its name, else its street, house number and city.
     */
    public String getLabelKey() {
        String name = getName();
        return name != null ? name : get(STREET) + ' ' + get(HOUSE) + ' ' + get(CITY);
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public void setPrimary(boolean primary) { this.primary = primary; }

    public String getStreet() { return get(STREET); }
    public void setStreet(String s) { fields[STREET] = s; }
    public String getHouseNumber() { return get(HOUSE); }
    public void setHouseNumber(String s) { fields[HOUSE] = s; }
    public String getCity() { return get(CITY); }
    public void setCity(String s) { fields[CITY] = s; }
    public String getPostcode() { return get(POSTCODE); }
    public void setPostcode(String s) { fields[POSTCODE] = s; }
    public String getProvince() { return get(PROVINCE); }
    public void setProvince(String s) { fields[PROVINCE] = s; }
    public String getDistrict() { return get(DISTRICT); }
    public void setDistrict(String s) { fields[DISTRICT] = s; }
    public String getFlat() { return get(FLAT); }
    public void setFlat(String s) { fields[FLAT] = s; }
    /** A numbered site of the address (e.g. a building) and its kind. */
    public String getSite() { return get(SITE); }
    public void setSite(String s) { fields[SITE] = s; }
    public String getSiteType() { return get(SITE_TYPE); }
    public void setSiteType(String s) { fields[SITE_TYPE] = s; }
    public String getDescription() { return get(DESCRIPTION); }
    public void setDescription(String s) { fields[DESCRIPTION] = s; }

    /** The country name; null when unset, so that a default can be filled in. */
    public String getCountry() { return fields[COUNTRY]; }
    public void setCountry(String s) { fields[COUNTRY] = s; }
    public String getCountryCode() { return get(COUNTRY_CODE); }
    public void setCountryCode(String s) { fields[COUNTRY_CODE] = s; }

    public String getNote() { return get(NOTE); }
    public void setNote(String s) { fields[NOTE] = s; }
    public String getMail() { return get(MAIL); }
    public void setMail(String s) { fields[MAIL] = s; }
    public String getFax() { return get(FAX); }
    public void setFax(String s) { fields[FAX] = s; }
    public void setWeb(String s) { fields[WEB] = s; }
    public void setMisc(String s) { fields[MISC] = s; }
    public void setOpen(String s) { fields[OPEN] = s; }

    public void setPrefix(String s) { fields[PREFIX] = s; }
    public void setNickname(String s) { fields[NICKNAME] = s; }
    public void setGivenName(String s) { fields[GIVEN] = s; }
    public void setOrganization(String s) { fields[ORGANIZATION] = s; }
    public void setFamilyName(String s) { fields[FAMILY] = s; }
    public void setMiddleName(String s) { fields[MIDDLE] = s; }

    protected void writeFields(DataOutputStream out) throws IOException {
        super.writeFields(out);
        for (int i = 0; i < FIELDS; i++) {
            writeString(out, fields[i]);
        }
        out.writeInt(id);
        out.writeBoolean(verified);
        out.writeBoolean(primary);
    }

    protected void readFields(DataInputStream in) throws IOException {
        super.readFields(in);
        for (int i = 0; i < FIELDS; i++) {
            fields[i] = readString(in);
        }
        id = in.readInt();
        verified = in.readBoolean();
        primary = in.readBoolean();
    }
}
