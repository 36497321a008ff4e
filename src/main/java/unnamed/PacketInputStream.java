package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The payload of one received packet: exactly length bytes of the shared link stream, then end of
 * stream. Closing it skips what is left, so the next header starts at a packet boundary.
 */
final class PacketInputStream extends InputStream {
    private final InputStream source;
    private int remaining;

    PacketInputStream(PacketLinkBase link, int length, InputStream source) {
        this.source = source;
        this.remaining = length < 0 ? 0 : length;
    }

    public int read() throws IOException {
        if (remaining <= 0) {
            return -1;
        }
        int b = source.read();
        if (b < 0) {
            throw new EOFException();
        }
        remaining--;
        return b;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (remaining <= 0) {
            return -1;
        }
        if (len == 0) {
            return 0;
        }
        int n = source.read(b, off, Math.min(len, remaining));
        if (n < 0) {
            throw new EOFException();
        }
        remaining -= n;
        return n;
    }

    public int available() throws IOException {
        return Math.min(remaining, source.available());
    }

    /**
     * Reads and drops the rest of the payload; the shared stream stays open.
     */
    public void close() throws IOException {
        byte[] skip = new byte[256];
        while (remaining > 0) {
            if (read(skip, 0, skip.length) < 0) {
                break;
            }
        }
    }
}
