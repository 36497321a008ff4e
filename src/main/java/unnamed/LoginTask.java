package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Signs in with a login and password, or with an order code and its PIN (request 25, reply 26
 * with the account's login name). On success the session is logged in under that name.
 */
public class LoginTask extends NetworkTask {
    private final String user;
    private final String password;

    public LoginTask(String user, String password) {
        this.user = user;
        this.password = password;
    }

    protected boolean perform() throws IOException, ServerException {
        DataOutputStream out = connection.getOutput();
        out.writeUTF(getUserId());
        out.writeUTF(user);
        out.writeUTF(password);
        writeHeader(out);
        String login = request(25, 26).readUTF();
        App.getInstance().getMainController().getSession().setLogin(login);
        return true;
    }
}
