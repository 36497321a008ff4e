package unnamed;

/**
 * The connection to the server could not be opened or was lost; the message is shown to the user.
 */
public class ConnectionException extends StorageException {
    public ConnectionException(String message) {
        super(message);
    }
}
