package unnamed;

/**
 * A server error reply that names its cause: the cause's message and code as the server reported
 * them (code Integer.MAX_VALUE when it gave none).
 */
public class ServerAlertException extends ServerException {
    public final String causeMessage;
    public final boolean remote;
    public final int causeCode;

    public ServerAlertException(String message, String causeMessage, Throwable cause,
            boolean fatal, boolean remote, int causeCode) {
        super(message, cause, fatal);
        this.causeMessage = causeMessage;
        this.remote = remote;
        this.causeCode = causeCode;
    }
}
