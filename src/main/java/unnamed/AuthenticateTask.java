package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Carries out authentication onto the server.
 */
public final class AuthenticateTask extends NetworkTask {

    /**
     * The authentication params
     */
    private final String paramNames[];
    /**
     * The authentication values
     */
    private final String paramValues[];
    /**
     * The authentication status
     */
    private boolean authenticated = false;
    /**
     * The authentication session
     */
    private AuthService session;

    /**
     * Creates a service task for authentication.
     * @param params The parameter names and values
     *
     */
    public AuthenticateTask(String[][] params) {
        // Names and values are matched by index, so values must be at least as long as names.
        paramNames = params[0];
        paramValues = params[1];
    }

    /**
     * Authenticates this task with the server.
     * @throws ServerException
     * @return true if the server replied with an authentication result
     */
    public boolean perform() throws ServerException {
        session = App.getInstance().getAuthService();
        ServerRequest socketLink = null;
        try {
            socketLink = session.connect();
            try {
                PropertyMap map = new PropertyMap();

                // Only the first "email" parameter is copied.
                for (int i = 0; i < paramNames.length; i++) {
                    if ("email".equals(paramNames[i])) {
                        map.put("user.email", paramValues[i]);
                        break;
                    }
                }
                map.merge(socketLink.getOutput());

                byte headerInput = socketLink.send((byte) -92);
                DataInputStream dataPacketInput = socketLink.getInput();

                // Only this reply type carries the result. The method then returns true even when
                // the server refused, leaving authenticated false. Other reply types are read as
                // errors.
                if (headerInput == -91) {
                    authenticated = dataPacketInput.readBoolean();
                    return true;

                }
                ErrorMessages.readError(dataPacketInput, headerInput);

            } catch (ProtocolException protExc) {
                throw new ServerException(Resources.getString(91));
            } catch (IOException ioExc) {

                // An I/O failure raises an error only when not interrupted and offline. Otherwise
                // the method returns false.
                if (!cancelled && !session.isOnline()) {
                    throw new ServerException(Resources.getString(121));
                }
            }
        } catch (ConnectionException conExc) {
            throw new ServerException(conExc.getMessage());
        } catch (InterruptedException intExc) {
        } finally {
            // The link is released on every path, including errors and interruption.
            if (socketLink != null) {
                socketLink.release();
            }
        }
        return false;
    }

    /**
     * Closes the authentication session and releases resources used. 
     */
    public void release() {
        // session is set only in authenticate, so release must come after it.
        super.release();
        session.close();
    }

    /**
     * Returns true if authenticated
     *
     * @return true if authenticated
     */
    public boolean isAuthenticated() {
        return authenticated;
    }
}
