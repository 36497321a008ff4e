/*
 * Passes reads from source through to the caller and writes each byte actually delivered to copy,
 * so copy gets exactly the part of the stream that was consumed.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads from a source and writes every byte read to a copy. Closing closes both.
 */
public class TeeInputStream extends InputStream {
    private final InputStream source;
    private final OutputStream copy;

    public TeeInputStream(InputStream source, OutputStream copy) {
        this.source = source;
        this.copy = copy;
    }

    public int read() throws IOException {
        int b = source.read();
        // End of stream (-1) writes nothing to copy.
        if (b >= 0) {
            copy.write(b);
        }
        return b;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int n = source.read(b, off, len);
        // A read that returns 0 or -1 copies nothing; only the n bytes filled at off are written.
        if (n > 0) {
            copy.write(b, off, n);
        }
        return n;
    }

    public void close() throws IOException {
        // The finally closes copy even when closing source throws.
        try {
            source.close();
        } finally {
            copy.close();
        }
    }
}
