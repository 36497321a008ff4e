package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a file enciphered with a key, so that only the user and device the
 * key names can read it back. The bytes go through a {@link BlockOutputStream}
 * in units of bufferSize bytes; each unit is XORed with the next bytes of an
 * RC4 key stream made from the key, which runs on across units. Applying the
 * same stream to the units again restores the data.
 */
public class EncodedFileOutput extends OutputStream implements PayloadCipher {
    private final BlockOutputStream out;
    private final int unitSize;
    private final int[] state = new int[256];
    private int i;
    private int j;
    private int pending;

    public EncodedFileOutput(OutputStream target, byte[] key, int bufferSize) {
        for (int k = 0; k < 256; k++) {
            state[k] = k;
        }
        for (int k = 0, m = 0; k < 256; k++) {
            m = (m + state[k] + (key.length == 0 ? 0 : key[k % key.length] & 0xFF)) & 0xFF;
            int t = state[k];
            state[k] = state[m];
            state[m] = t;
        }
        this.unitSize = bufferSize;
        this.out = new BlockOutputStream(this, target);
    }

    public void write(int b) throws IOException {
        out.write(b);
        if (++pending >= unitSize) {
            flush();
        }
    }

    public void write(byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            int n = Math.min(len, unitSize - pending);
            out.write(b, off, n);
            off += n;
            len -= n;
            pending += n;
            if (pending >= unitSize) {
                flush();
            }
        }
    }

    /** Ends the current unit and writes it out. */
    public void flush() throws IOException {
        pending = 0;
        out.flush();
    }

    /** Writes the last unit and closes the target. */
    public void close() throws IOException {
        pending = 0;
        out.close();
        out.flush();
    }

    public byte[] process(byte[] buf, int off, int len) {
        byte[] r = new byte[len];
        for (int k = 0; k < len; k++) {
            i = (i + 1) & 0xFF;
            j = (j + state[i]) & 0xFF;
            int t = state[i];
            state[i] = state[j];
            state[j] = t;
            r[k] = (byte) (buf[off + k] ^ state[(state[i] + state[j]) & 0xFF]);
        }
        return r;
    }
}
