package unnamed;

import java.io.IOException;

/**
 * Downloads the account's settings (request 39, reply 40): the trip types and the default trip
 * type, as MainController.readTripType reads them.
 */
public class SettingsTask extends NetworkTask {
    protected boolean perform() throws IOException, ServerException {
        connection.getOutput().writeUTF(getUserId());
        App.getInstance().getMainController().readTripType(request(39, 40));
        return true;
    }
}
