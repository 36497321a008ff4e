package unnamed;

import java.io.IOException;

/**
 * A search-result block of address names. Its nodes each hold a field type (1 title, 3 subtitle,
 * 4 street, 5 city), a string of the pool and the index of the next node (-1 ends); record i
 * starts at node base + i and its chain runs through the nodes of its parents. Each record also
 * carries the server's pointer to it.
 */
public class CompressedTable extends Resource {
    private static final int MAGIC = TypeRegistry.fourCc('C', 'N', 'A', 'M');

    private byte[] types = new byte[0];
    private int[] next = new int[0];
    private int[] stringIds = new int[0];
    private int[] pointers = new int[0];
    private int base;

    public int getMagic() {
        return MAGIC;
    }

    public void readFrom(DataInput in) throws IOException, InstantiationException {
        DataInput section = in.beginSection();
        super.readFrom(section);
        section.endSection();
        types = in.readBytes();
        next = in.readInts();
        stringIds = in.readInts();
        pointers = in.readInts();
        base = in.readInt();
    }

    public void writeTo(DataOutput out) throws IOException {
        super.writeTo(out);
        out.writeBytes(types);
        out.writeInts(next);
        out.writeInts(stringIds);
        out.writeInts(pointers);
        out.writeInt(base);
    }

    public int count() {
        return pointers.length;
    }

    public RecordItem createCursor() {
        return new CompressedName(this);
    }

    public int pointerAt(int index) {
        return pointers[index];
    }

    static int baseOf(CompressedTable t) {
        return t.base;
    }

    static byte[] typesOf(CompressedTable t) {
        return t.types;
    }

    static int[] nextOf(CompressedTable t) {
        return t.next;
    }

    static int[] stringIdsOf(CompressedTable t) {
        return t.stringIds;
    }
}
