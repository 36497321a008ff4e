/*
 * Network task that sends a request and keeps the server reply as a ServerResponse. Reply code 126
 * means a chunk follows: a short gives its length, and the chunk read with it becomes the
 * response. Any other code goes to ErrorMessages.readError, and storage failures go through
 * throwFailureKey with 118. The task returns false when neither of these throws.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class ResponseTask extends NetworkTask {
    private ServerResponse response;

    public ServerResponse getResponse() {
        return response;
    }

    protected boolean perform() throws IOException, ServerErrorException, ServerException {
        try {
            connection.getOutput().writeShort(3);
            byte code = connection.send((byte) 125);
            DataInputStream is = connection.getInput();
            // 126 marks a reply carrying a chunk
            if (code == 126) {
                short chunkLength = is.readShort();
                ResponseChunk chunk = new ResponseChunk();
                chunk.read(is, chunkLength);
                response = new ServerResponse(chunk);
                return true;
            }
            ErrorMessages.readError(is, code);
        } catch (StorageException ex) {
            ErrorMessages.throwFailureKey(ex, 118);
        }
        return false;
    }
}
