/*
 * Reads a fixed window of a DataInput's stream. Bulk reads and skips are clamped to the bytes
 * left, an end of stream inside the window throws EOFException, and close also clears the source's
 * in-use flag.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;

final class BoundedInputStream extends RangeInputStream {

    private final DataInput source;

    public BoundedInputStream(DataInput source, int offset, int length) {
        super(offset, length);
        this.source = source;
    }

    public int read() throws IOException {

        if (isExhausted()) return -1;
        final int res = super.read();
        if (res == -1) throw new EOFException();
        return res;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        // A negative off, len or end, or an end past the array, sets the sign bit of the OR; off 4
        // and len 8 on 10 bytes gives -2 and throws.
        if ((off | len | (off + len) | (b.length - (off + len))) < 0)
            throw new IndexOutOfBoundsException();

        if (isExhausted()) return -1;

        final int actualLength = Math.min(limit - position, len);
        final int res = DataInput.getStream(source).read(b, off, actualLength);
        if (res == -1) throw new EOFException();

        position += res;
        return res;
    }

    public long skip(long n) throws IOException {
        if (isExhausted()) return 0;

        long res = DataInput.getStream(source).skip(Math.min(limit - position, n));
        position += res;
        return res;
    }

    public void close() throws IOException {
        super.close();
        DataInput.setInUse(source, false);
    }
}
