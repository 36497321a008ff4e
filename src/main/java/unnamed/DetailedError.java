package unnamed;

/**
 * An Identified error that also carries the error code reported with it.
 */
public class DetailedError extends Identified {
    private final int code;

    public DetailedError(String message, int id, int code) {
        super(message, id);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
