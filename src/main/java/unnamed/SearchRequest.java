package unnamed;

import java.io.DataOutputStream;

/**
 * Free-text place search on the server (request 60, reply 61): the query and an optional point
 * to search near; the reply is a list of result blocks.
 */
public class SearchRequest extends NetworkTask {
    private static final byte REQUEST = 60;
    private static final byte REPLY = 61;

    private final String query;
    private final Fix near;
    private ObjectListRecord results;

    public SearchRequest(String query, Fix near) {
        this.query = query;
        this.near = near;
    }

    protected boolean perform() throws Exception {
        DataOutputStream out = connection.getOutput();
        out.writeUTF(query);
        out.writeBoolean(near != null);
        if (near != null) {
            out.writeInt(near.y);
            out.writeInt(near.x);
        }
        byte reply = connection.send(REQUEST);
        if (reply != REPLY) {
            ErrorMessages.readError(connection.getInput(), reply);
        }
        ObjectListRecord result = new ObjectListRecord();
        result.readFrom(new DataInput(connection.getInput()));
        results = result;
        return !cancelled;
    }

    /** The result blocks; valid after a successful run. */
    public ObjectListRecord getResults() {
        return results;
    }
}
