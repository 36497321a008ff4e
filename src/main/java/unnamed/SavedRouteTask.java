package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Asks the server for the start of the account's saved route (request 37, reply 38: a boolean,
 * then the points when there is one). Fails without an error when nothing is saved.
 */
public class SavedRouteTask extends NetworkTask {
    private Itinerary start;

    protected boolean perform() throws IOException, ServerException {
        connection.getOutput().writeUTF(getUserId());
        DataInputStream in = request(37, 38);
        if (!in.readBoolean()) {
            return false;
        }
        start = new Itinerary(in);
        return true;
    }

    public Itinerary getStart() {
        return start;
    }
}
