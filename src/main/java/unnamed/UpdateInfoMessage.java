/*
 * Network task that sends the app version, a false flag and the build number as request 109. On
 * reply code 110 it stores the returned UTF string under "user.update.info"; any other code
 * returns false.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class UpdateInfoMessage extends NetworkTask {

    public UpdateInfoMessage() {
        super();
    }

    public boolean readRecord(ServerRequest request) throws IOException, ServerErrorException {
        // The body is written before send, which returns the reply code.
        writeUpdateInfo(request.getOutput());
        switch (request.send((byte) 109)) {
            case 110:
                readUpdateInfo(request.getInput());
                return true;
            default:
                return false;
        }
    }

    protected static void readUpdateInfo(DataInputStream input)
            throws IOException {

        String info = input.readUTF();
        App.getInstance().getMainController().getConfigStore().putString("user.update.info", info);
    }

    protected static void writeUpdateInfo(DataOutputStream output)
            throws IOException {

        output.writeUTF(App.getInstance().getVersion());
        output.writeBoolean(false);
        output.writeInt(BuildInfo.getBuildNumber());
    }

    protected boolean perform() throws IOException, ServerErrorException {
        // Runs the exchange over the task's connection.
        return readRecord(connection);
    }

}
