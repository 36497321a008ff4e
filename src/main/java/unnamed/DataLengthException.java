package unnamed;

/**
 * Thrown when the input given to a cipher is too long for it.
 */
public class DataLengthException extends RuntimeException {

    public DataLengthException(String message) {
        super(message);
    }
}
