package unnamed;

/**
 * A failure of a server job whose message is ready to be shown to the user. A fatal one also left
 * local data unusable (it has been removed).
 */
public class ServerException extends Exception {
    public final Throwable cause;
    public final boolean fatal;

    public ServerException(String message) {
        this(message, null, false);
    }

    public ServerException(String message, Throwable cause) {
        this(message, cause, false);
    }

    protected ServerException(String message, Throwable cause, boolean fatal) {
        super(message);
        this.cause = cause;
        this.fatal = fatal;
    }

    /**
     * Creates the error for a failure that also destroyed the local data it concerned.
     */
    public static ServerException fatal(String message) {
        return new ServerException(message, null, true);
    }
}
