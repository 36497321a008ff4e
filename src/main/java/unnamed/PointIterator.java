package unnamed;

/**
 * Walks the vertices of a segment's polyline. Each vertex is stored in the
 * shared extras bytes as two big-endian ints, longitude then latitude, which
 * the segment's weight turns into degrees.
 */
public class PointIterator {
    private byte[] data;
    private int pos;
    private int left;
    private float weight;

    /** Starts a walk over count vertices from byte offset. */
    void reset(byte[] data, int offset, int count, float weight) {
        this.data = data;
        this.pos = offset;
        this.left = count;
        this.weight = weight;
    }

    public boolean hasNext() {
        return left > 0;
    }

    /** Writes the next vertex into out: longitude, latitude in degrees. */
    public void next(double[] out) {
        out[0] = readInt() * (double) weight;
        out[1] = readInt() * (double) weight;
        left--;
    }

    private int readInt() {
        int v = ((data[pos] & 0xFF) << 24) | ((data[pos + 1] & 0xFF) << 16)
                | ((data[pos + 2] & 0xFF) << 8) | (data[pos + 3] & 0xFF);
        pos += 4;
        return v;
    }
}
