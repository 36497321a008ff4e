package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encoding applied to the raw streams of a link: init runs once on the raw streams, then every
 * byte passes through the wrapped streams.
 */
public interface StreamWrapper {
    void init(InputStream in, OutputStream out) throws IOException;

    InputStream wrapInput(InputStream in);

    OutputStream wrapOutput(OutputStream out);
}
