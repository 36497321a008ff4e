package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Turns bytes into text and back.
 */
public interface Encoder {

    /** Writes the text for len bytes of data from off; returns the characters written. */
    int encode(byte[] data, int off, int len, OutputStream out) throws IOException;

    /** Writes the bytes the text stands for; returns the bytes written. */
    int decode(String data, OutputStream out) throws IOException;
}
