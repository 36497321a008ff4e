package unnamed;

import java.io.IOException;

/**
 * Transforms one unit of data, as {@link BlockOutputStream} flushes it.
 */
public interface PayloadCipher {

    /** Returns the transformed form of len bytes of buf from off. */
    byte[] process(byte[] buf, int off, int len) throws IOException;
}
