package unnamed;

/**
 * A road segment record, decoded by {@link PackedRecords}. The name and ref
 * indexes point into the map's string tables; -1 means none.
 */
public class Segment extends RecordSlot {
    /** Travel direction: 0 both ways, 1 forward, -1 backward, -2 closed. */
    public int direction;
    /** Drawing layer: -1 below ground, 0 ground, 1 and 2 above. */
    public int level;
    /** Road type code, 0..3. */
    public short style;
    public boolean marked;
    public boolean flagged;
    public short category;
    /** Index of the street name, or -1. */
    public int nameIndex;
    /** Index of the road numbers, or -1. */
    public short refIndex;
    /** Number of vertices. */
    public int length;
    /** Byte offset of the first vertex in extras. */
    public int offset;
    public byte[] extras;
    /** Degrees per coordinate unit of the vertices. */
    public float weight;

    private final PointIterator points = new PointIterator();

    public short getTypeCode() {
        return style;
    }

    public boolean isMarked() {
        return marked;
    }

    public int getLayer() {
        return level;
    }

    public int getNameIndex() {
        return nameIndex;
    }

    public int getRefIndex() {
        return refIndex;
    }

    /** Returns the vertex walk of this segment; the iterator is shared. */
    public PointIterator getPoints() {
        points.reset(extras, offset, length, weight);
        return points;
    }
}
