package unnamed;

/**
 * Thrown when a stored file that was never written is opened for reading.
 */
public class RecordNotFoundException extends StorageException {
    public RecordNotFoundException(String name) {
        super(name);
    }
}
