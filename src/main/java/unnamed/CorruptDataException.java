package unnamed;

/**
 * Received or stored data does not have the expected layout.
 */
public class CorruptDataException extends StorageException {
    public CorruptDataException(String message) {
        super(message);
    }
}
