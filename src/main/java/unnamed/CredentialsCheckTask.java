package unnamed;

import java.io.IOException;

/**
 * Checks account credentials with the server (request 21, reply 22 with a boolean). Accepted
 * credentials become the account this installation signs in with.
 */
public class CredentialsCheckTask extends NetworkTask {
    private final String[][] credentials;
    private boolean error;

    public CredentialsCheckTask(String[][] credentials) {
        this.credentials = credentials;
    }

    protected boolean perform() throws IOException, ServerException {
        connection.getOutput().writeUTF(getUserId());
        toMap(credentials).merge(connection.getOutput());
        error = !request(21, 22).readBoolean();
        return true;
    }

    /**
     * True when the server refused the credentials.
     */
    public boolean hasError() {
        return error;
    }

    /**
     * The credentials {names, values} as a map with the keys "user." + name.
     */
    static PropertyMap toMap(String[][] credentials) {
        PropertyMap map = new PropertyMap();
        for (int i = 0; i < credentials[0].length; i++) {
            map.put("user." + credentials[0][i], credentials[1][i]);
        }
        return map;
    }
}
