/*
 * Presents one record of a CompressedTable as a named place. A record is a chain of slots that
 * starts at the table's base plus this item's index. Each slot has a field type and a string id
 * resolved through the table's resources, and the next array links slots until -1. Field lookups
 * walk this chain, and toString joins all its non-empty segments.
 */
package unnamed;

public class CompressedName extends RecordItem {
    private final CompressedTable store;

    public CompressedName(CompressedTable store) {
        super(store);
        this.store = store;
    }

    public String getTitle() {
        return findField((byte) 1);
    }

    public String getSubtitle() {
        return findField((byte) 3);
    }

    public int getPointer() {
        return this.store.pointerAt(index());
    }

    public String getStreet() {
        return findField((byte) 4);
    }

    public String getCity() {
        return findField((byte) 5);
    }

    /**
     * Checks the starting slot first, then follows links; returns the first matching slot's
     * string, or null if the chain ends first.
     */
    private String findField(byte field) {
        int index = CompressedTable.baseOf(this.store) + index();
        while (CompressedTable.typesOf(this.store)[index] != field) {
            index = CompressedTable.nextOf(this.store)[index];
            if (index == -1) {
                return null;
            }
        }
        return this.store.resources.getString(CompressedTable.stringIdsOf(this.store)[index]);
    }

    public String toString() {
        // For a chain of city "Oslo", type 1 "Cafe" and street "Main St", the result grows "Oslo,
        // " then "Oslo, Cafe" then "Main St Oslo, Cafe".
        int index = CompressedTable.baseOf(this.store) + index();

        StringBuffer result = new StringBuffer();

        // Empty segments are skipped. A street segment goes to the front, a type 1 segment is added
        // with no separator, and every other segment is followed by ", ".
        do {
            // The starting slot is read before any link is followed, so it always contributes if
            // non-empty.
            String segment = this.store.resources.getString(CompressedTable.stringIdsOf(this.store)[index]);
            if (segment.length() > 0) {
                if (CompressedTable.typesOf(this.store)[index] == 4) {
                    result.insert(0, ' ');
                    result.insert(0, segment);
                }
                else if (CompressedTable.typesOf(this.store)[index] == 1) {
                    result.append(segment);
                } else {
                    result.append(segment);
                    result.append(", ");
                }
            }
            index = CompressedTable.nextOf(this.store)[index];
        } while (index != -1);

        return result.toString();
    }

    public Contact getContact() {
        RecordCursor e = new RecordCursor();

        e.setName(clean(getTitle()));
        e.setSubtitle(clean(getSubtitle()));
        e.setStreet(clean(getStreet()));
        e.setCity(clean(getCity()));
        e.labelUnnamed();
        e.setComplete(true);
        e.setPosition(getPosition());
        return e;
    }

    public int getType() {
        // The type of the record's first slot only.
        return CompressedTable.typesOf(this.store)[index() + CompressedTable.baseOf(this.store)];
    }

    public int getNormalizedType() {
        int type = getType();
        // Reports type 5 as 4, so city records (field 5) share the street type.
        return type != 5 ? type : 4;
    }
}
