package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Fetches the login and password this installation signs in with (request 23 with the user id,
 * reply 24): the account its credentials were checked for, or else one the server keeps for the
 * installation.
 */
public class StoredLoginTask extends NetworkTask {
    private String user;
    private String password;

    protected boolean perform() throws IOException, ServerException {
        connection.getOutput().writeUTF(getUserId());
        DataInputStream in = request(23, 24);
        user = in.readUTF();
        password = in.readUTF();
        return true;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }
}
