package unnamed;

import java.io.IOException;

/**
 * A failure to read or write stored data. When it wraps a lower failure, that one is kept in
 * cause.
 */
public class StorageException extends IOException {
    public final IOException cause;

    public StorageException(String message) {
        super(message);
        cause = null;
    }

    public StorageException(IOException cause) {
        super(cause.getMessage());
        this.cause = cause;
    }
}
