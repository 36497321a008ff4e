package unnamed;

import java.io.IOException;

/**
 * Fetches the server's offer tree (request 41 with the user id and the application version,
 * reply 42 holding the root MenuNode).
 */
public class UpdateRequest extends NetworkTask {
    private MenuNode result;

    protected boolean perform() throws IOException, ServerException {
        connection.getOutput().writeUTF(getUserId());
        connection.getOutput().writeUTF(App.getInstance().getVersion());
        result = new MenuNode(request(41, 42));
        return true;
    }

    public MenuNode getResult() {
        return result;
    }
}
