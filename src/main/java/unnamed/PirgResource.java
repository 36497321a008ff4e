/*
 * A serialisable resource tagged with the four-character code PIRG. It stores six parallel short
 * arrays, a string array and one PropertyMap per element of indices, all read and written in the
 * same order. Package-level static accessors hand the stored arrays to the cursor that
 * createCursor returns.
 */
package unnamed;

import java.io.IOException;

public class PirgResource extends Resource {
    private static final int MAGIC = TypeRegistry.fourCc('P', 'I', 'R', 'G');

    private short[] keys;
    private short[] values;
    private short[] indices;
    private short[] widths;
    private short[] heights;
    private short[] anchors;
    private String[] names;
    private PropertyMap[] entries;

    public int getMagic() {
        return MAGIC;
    }

    public void readFrom(DataInput in) throws IOException, InstantiationException {
        // Base fields are read inside a nested section that is closed before the arrays that
        // follow.
        DataInput section = in.beginSection();
        super.readFrom(section);
        section.endSection();

        this.keys = in.readShorts();
        this.values = in.readShorts();
        this.indices = in.readShorts();
        this.widths = in.readShorts();
        this.heights = in.readShorts();
        this.anchors = in.readShorts();
        this.names = in.readStrings();
        // Sized by indices, so count() and both entry loops follow the length of indices.
        this.entries = new PropertyMap[this.indices.length];

        TypeRegistry types = TypeRegistry.getInstance();
        for (int i = 0; i < this.indices.length; i++) {
            // Each entry comes through the type registry and must be a PropertyMap, or the cast
            // throws.
            this.entries[i] = (PropertyMap) types.readObject(in);
        }
    }

    public void writeTo(DataOutput out) throws IOException {
        super.writeTo(out);
        out.writeShorts(this.keys);
        out.writeShorts(this.values);
        out.writeShorts(this.indices);
        out.writeShorts(this.widths);
        out.writeShorts(this.heights);
        out.writeShorts(this.anchors);
        out.writeStrings(this.names);

        // Entries are written after all arrays, matching the read order.
        for (int i = 0; i < this.indices.length; i++) {
            out.writeObject(this.entries[i]);
        }
    }

    public int count() {
        return this.indices.length;
    }

    public RecordItem createCursor() {
        return new ContactItem(this);
    }

    /**
     * Returns the stored array itself, so a caller's changes affect this resource; the other
     * accessors do the same.
     */
    static short[] keysOf(PirgResource x) {
        return x.keys;
    }

    static short[] valuesOf(PirgResource x) {
        return x.values;
    }

    static short[] indicesOf(PirgResource x) {
        return x.indices;
    }

    static short[] widthsOf(PirgResource x) {
        return x.widths;
    }

    static short[] heightsOf(PirgResource x) {
        return x.heights;
    }

    static short[] anchorsOf(PirgResource x) {
        return x.anchors;
    }

    static String[] namesOf(PirgResource x) {
        return x.names;
    }

    static PropertyMap[] entriesOf(PirgResource x) {
        return x.entries;
    }
}
