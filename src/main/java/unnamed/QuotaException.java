package unnamed;

/**
 * The device storage is full, so the data could not be written.
 */
public class QuotaException extends StorageException {
    public QuotaException(String message) {
        super(message);
    }
}
