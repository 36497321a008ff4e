/*
 * Presents one contact held in a PirgResource as a record item. Each getter takes the entry at
 * index() from one of the resource's arrays; most resolve it as a string id through
 * data.resources, while getNote and getDetails return the stored value directly. toString joins
 * the name parts for display, and getContact copies every field, plus the detail entries when
 * present, into a new ContactRecord.
 */
package unnamed;

public class ContactItem extends RecordItem {
    private final PirgResource data;


    public ContactItem(PirgResource data) {
        super(data);
        this.data = data;
    }


    public String getPrefix() {
        return data.resources.getString(PirgResource.keysOf(data)[index()]);
    }


    public String getNickname() {
        return data.resources.getString(PirgResource.valuesOf(data)[index()]);
    }


    public String getGivenName() {
        return data.resources.getString(PirgResource.indicesOf(data)[index()]);
    }


    public String getOrganization() {
        return data.resources.getString(PirgResource.widthsOf(data)[index()]);
    }


    public String getFamilyName() {
        return data.resources.getString(PirgResource.heightsOf(data)[index()]);
    }


    public String getMiddleName() {
        return data.resources.getString(PirgResource.anchorsOf(data)[index()]);
    }


    public String getNote() {
        return PirgResource.namesOf(data)[index()];
    }


    public PropertyMap getDetails() {
        return PirgResource.entriesOf(data)[index()];
    }


    public String toString() {
        StringBuffer sb = new StringBuffer();

        // The given name always comes first. Family, middle and note follow, each with a leading
        // space and only when non-empty, so given "Ann", family "", middle "B" and note "" yield
        // "Ann B".
        sb.append(getGivenName());

        String family = getFamilyName();
        if (family.length() != 0) {
            sb.append(' ').append(family);
        }

        String middle = getMiddleName();
        if (middle.length() != 0) {
            sb.append(' ').append(middle);
        }

        String note = getNote();
        if (note.length() != 0) {
            sb.append(' ').append(note);
        }

        return sb.toString();
    }


    public Contact getContact() {
        ContactRecord contact = new ContactRecord();

        contact.setPrefix(clean(getPrefix()));
        contact.setNickname(clean(getNickname()));
        contact.setGivenName(clean(getGivenName()));
        contact.setOrganization(clean(getOrganization()));
        contact.setFamilyName(clean(getFamilyName()));
        contact.setMiddleName(clean(getMiddleName()));
        contact.setNote(clean(getNote()));

        PropertyMap entries = getDetails();

        // The six detail setters run only when the entry has a map; otherwise they are skipped.
        if (entries != null) {
            contact.setPhone(clean(entries.get("phn")));
            contact.setFax(clean(entries.get("fax")));
            contact.setMail(clean(entries.get("eml")));
            contact.setWeb(clean(entries.get("web")));
            contact.setMisc(clean(entries.get("msc")));
            contact.setOpen(clean(entries.get("opn")));
        }

        contact.setPrimary(true);
        contact.setPosition(getPosition());

        return contact;
    }


    public int getKind() {
        return 10;
    }
}
