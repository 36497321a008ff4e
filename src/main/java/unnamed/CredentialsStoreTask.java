package unnamed;

import java.io.IOException;

/**
 * Stores the credentials the user entered with the signed-in account on the server (request 27,
 * empty reply 28).
 */
public class CredentialsStoreTask extends NetworkTask {
    private final String[][] credentials;

    public CredentialsStoreTask(String[][] credentials) {
        this.credentials = credentials;
    }

    protected boolean perform() throws IOException, ServerException {
        connection.getOutput().writeUTF(getUserId());
        CredentialsCheckTask.toMap(credentials).merge(connection.getOutput());
        request(27, 28);
        return true;
    }
}
