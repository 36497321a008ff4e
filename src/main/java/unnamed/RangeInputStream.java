package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * A stream over the range [offset, offset + length) of some source; position counts the bytes
 * consumed from the source so far. Subclasses read the bytes in read(byte[], int, int).
 */
abstract class RangeInputStream extends InputStream {
    protected int position;
    protected int limit;

    protected RangeInputStream(int offset, int length) {
        this.position = offset;
        this.limit = offset + length;
    }

    boolean isExhausted() {
        return position >= limit;
    }

    public int read() throws IOException {
        byte[] one = new byte[1];
        int n = read(one, 0, 1);
        return n <= 0 ? -1 : one[0] & 0xff;
    }

    /**
     * Skips what is left of the range so the source stays aligned after it.
     */
    public void close() throws IOException {
        while (!isExhausted()) {
            if (skip(limit - position) <= 0) {
                break;
            }
        }
    }
}
