package unnamed;

/**
 * The server answered a request with a reply that the task cannot use.
 */
public class ServerErrorException extends ServerException {
    public ServerErrorException(String message) {
        super(message);
    }
}
