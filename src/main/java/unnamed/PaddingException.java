package unnamed;

/**
 * Thrown when a padded block does not carry valid padding.
 */
public class PaddingException extends Exception {

    public PaddingException(String message) {
        super(message);
    }
}
