package unnamed;

import java.io.IOException;

/**
 * The bytes from the server break the packet framing or the reply layout.
 */
public class ProtocolException extends IOException {
    public ProtocolException(String message) {
        super(message);
    }
}
