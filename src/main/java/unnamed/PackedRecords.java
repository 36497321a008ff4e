/*
 * Decodes segment records packed five shorts each into one short array, filling a caller-supplied
 * Segment on demand. setFlag edits the packed data in place.
 */
package unnamed;

// Five shorts per record
public final class PackedRecords extends PackedTable {
    private final short[] packedFlags;
    private final byte[] extras;
    private final float weight;

    public PackedRecords(short[] flags, byte[] extras, float weight) {
        super(flags.length / 5);
        this.packedFlags = flags;
        this.extras = extras;
        this.weight = weight;
    }

    public void setFlag(int index, boolean set) {
        int base = index * 5;
        if (set) {
            // Bit 10 is the flagged bit that readRecord reports, and -1025 has every bit set
            // except that one.
            packedFlags[base] = (short) (packedFlags[base] | 1024);
        } else {
            packedFlags[base] = (short) (packedFlags[base] & -1025);
        }
    }

    protected void readRecord(int index, RecordSlot target) {
        Segment point = (Segment) target;
        int base = index * 5;
        short flags = packedFlags[base];
        short nameIndex = packedFlags[base + 1];
        short refIndex = packedFlags[base + 4];

        // Word 0 holds direction in bits 0-1, level in bits 2-4, style in bits 5-6, marked in bit
        // 8, flagged in bit 10 and category in bits 11-15. Level accepts only 0, 1, 2 and 7 (read
        // as -1); any other value throws. The final mask keeps category within 0 to 31 despite
        // sign extension.
        switch (flags & 3) {
            case 0:
                point.direction = 0;
                break;
            case 1:
                point.direction = 1;
                break;
            case 2:
                point.direction = -2;
                break;
            case 3:
                point.direction = -1;
                break;
            default:
                throw new RuntimeException("bind:D");
        }

        switch ((flags >> 2) & 7) {
            case 0:
                point.level = 0;
                break;
            case 1:
                point.level = 1;
                break;
            case 2:
                point.level = 2;
                break;
            case 7:
                point.level = -1;
                break;
            default:
                throw new RuntimeException("bind:L");
        }

        point.style = (short) ((flags >> 5) & 3);
        point.marked = (flags & 256) != 0;
        point.flagged = (flags & 1024) != 0;
        point.category = (short) ((flags >> 11) & 31);
        // A stored -1 stays -1, and any other value is read unsigned, so -2 becomes 65534. The ref
        // index stays signed.
        point.nameIndex = nameIndex == -1 ? -1 : nameIndex & '\uffff';
        point.refIndex = refIndex;
    }

    protected void readExtras(int index, RecordSlot target) {
        Segment point = (Segment) target;
        int base = index * 5;
        // Word 2 holds a 12-bit length above the top 4 bits of a 20-bit offset, whose low 16 bits
        // are word 3. For example, words 0x1234 and 0x5678 give length 291 and offset 284280.
        // Extras and weight are shared by all records.
        point.length = (packedFlags[base + 2] >> 4) & 4095;
        point.offset = ((packedFlags[base + 2] & 15) << 16) | (packedFlags[base + 3] & '\uffff');
        point.extras = extras;
        point.weight = weight;
    }
}
