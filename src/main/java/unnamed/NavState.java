package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One query of the address tree on the server (request 64, reply 65). The query is the address
 * record (its resolved node handle, else its typed text), optionally followed by the user's
 * steps so far; the reply is a NavAction.
 */
public class NavState extends NetworkTask {
    private static final byte REQUEST = 64;
    private static final byte REPLY = 65;

    private final byte[] query;
    private NavAction action;

    public NavState(RecordCursor store) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        String[] fields = {store.getSubtitle(), store.getCity(), store.getStreet(),
                store.getHouse(), store.getPostcode(), store.getValue()};
        try {
            out.writeInt(store.getAddress());
            for (int i = 0; i < fields.length; i++) {
                out.writeUTF(fields[i] == null ? "" : fields[i]);
            }
        } catch (IOException e) {
            // A byte array stream does not fail.
            throw new RuntimeException(e.toString());
        }
        query = bytes.toByteArray();
    }

    public NavState(RecordWriter trail) {
        query = trail.toByteArray();
    }

    protected boolean perform() throws Exception {
        connection.getOutput().write(query);
        byte reply = connection.send(REQUEST);
        if (reply != REPLY) {
            ErrorMessages.readError(connection.getInput(), reply);
        }
        action = NavAction.read(connection.getInput());
        return !cancelled;
    }

    /** The server's answer; valid after a successful run. */
    public NavAction nextAction() {
        return action;
    }

    /** A trail holding this query, to which the next steps are added. */
    public RecordWriter edit() {
        return new RecordWriter(query);
    }
}
