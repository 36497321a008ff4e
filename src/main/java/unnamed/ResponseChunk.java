package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A block of bytes received from the server, read with its length given first.
 */
public class ResponseChunk {
    private byte[] data;

    /**
     * Reads length bytes; a negative length is refused.
     */
    public void read(DataInputStream in, short length) throws IOException {
        if (length < 0) {
            throw new ProtocolException("Negative chunk length " + length);
        }
        data = new byte[length];
        in.readFully(data);
    }
}
