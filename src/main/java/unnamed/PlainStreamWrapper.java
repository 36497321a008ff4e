/*
 * A pass-through StreamWrapper: init ignores both streams and each wrap call returns the stream it
 * is given.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Leaves the link's bytes unchanged.
 */
public class PlainStreamWrapper implements StreamWrapper {
    public void init(InputStream in, OutputStream out) {
    }

    public InputStream wrapInput(InputStream in) {
        return in;
    }

    public OutputStream wrapOutput(OutputStream out) {
        return out;
    }
}
