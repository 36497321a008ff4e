package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A block of search results read through TypeRegistry. Its base fields form one section ahead of
 * the subclass's own fields: the resource type, the string pool that its entries index, then per
 * entry its distance in metres (-1 when unknown), primary and secondary sort keys and position
 * (x and y arrays in Fix units).
 */
public abstract class Resource implements ImageRef {
    protected int resourceType;
    public StringPool resources;
    private String[] strings = new String[0];
    private int[] distances = new int[0];
    private int[] primary = new int[0];
    private int[] secondary = new int[0];
    private int[] xs = new int[0];
    private int[] ys = new int[0];

    /**
     * Reads the base fields from the section the subclass has opened.
     */
    public void readFrom(DataInput in) throws IOException, InstantiationException {
        resourceType = in.readInt();
        strings = in.readStrings();
        resources = new StringPool(strings);
        distances = in.readInts();
        primary = in.readInts();
        secondary = in.readInts();
        xs = in.readInts();
        ys = in.readInts();
    }

    /**
     * Writes the base fields as one section, the layout that a subclass's readFrom opens.
     */
    public void writeTo(DataOutput out) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutput section = new DataOutput(buffer);
        section.writeInt(resourceType);
        section.writeStrings(strings);
        section.writeInts(distances);
        section.writeInts(primary);
        section.writeInts(secondary);
        section.writeInts(xs);
        section.writeInts(ys);
        out.writeBytes(buffer.toByteArray());
    }

    public int getDistance(int index) {
        return distances[index];
    }

    public int getPrimary(int index) {
        return primary[index];
    }

    public int getSecondary(int index) {
        return secondary[index];
    }

    public Fix getPosition(int index) {
        Fix position = new Fix();
        position.x = xs[index];
        position.y = ys[index];
        return position;
    }

    /**
     * The number of entries.
     */
    public abstract int count();

    /**
     * A cursor over the entries, placed before the first one.
     */
    public abstract RecordItem createCursor();
}
