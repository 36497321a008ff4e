package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base of the background jobs that talk to the server. perform writes the request payload to
 * connection.getOutput(), sends it with connection.send(type) and reads the reply from
 * connection.getInput(). The link is taken from the app's AuthService on the first send and given
 * back when the task is released; cancelling closes it so that a blocked read ends at once.
 */
public abstract class NetworkTask extends Navigator {
    protected final ServerRequest connection = new ServerRequest(App.getInstance().getAuthService());

    /**
     * Writes the client identification that some requests carry: the application version and its
     * build number.
     */
    protected void writeHeader(DataOutputStream out) throws IOException {
        out.writeUTF(App.getInstance().getVersion());
        out.writeInt(BuildInfo.getBuildNumber());
    }

    /**
     * Sends the collected payload as a request of the given type and returns the reply payload
     * when the reply has the expected type; any other reply is read as a server error and thrown.
     */
    protected DataInputStream request(int type, int expectedReply) throws IOException, ServerException {
        byte reply = connection.send((byte) type);
        DataInputStream in = connection.getInput();
        if (reply != (byte) expectedReply) {
            ErrorMessages.readError(in, reply);
        }
        return in;
    }

    /**
     * The id of this installation, sent with account requests.
     */
    protected static String getUserId() {
        return App.getInstance().getMainController().getSession().getUserId();
    }

    public void cancel() {
        super.cancel();
        connection.abort();
    }

    public void release() {
        super.release();
        connection.release();
    }
}
