/*
 * Writes the local places as a count followed by each place, reads back a count-prefixed list the
 * same way, and swaps that list into the store in place of what was sent before saving.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Synchronises the stored places with the user's place database on the server (request 66,
 * reply 67): the local places go out, the server's merged list comes back and replaces them.
 */
public class RouteDatabaseScreen extends NetworkTask {
    private static final byte REQUEST = 66;
    private static final byte REPLY = 67;

    public RouteDatabaseScreen() {
    }

    protected boolean perform() throws Exception {
        RouteStore store = App.getInstance().getMainController().getRouteStore();
        Contact[] local = store.getRoutes(false);
        DataOutputStream out = connection.getOutput();
        out.writeInt(local.length);
        for (int i = 0; i < local.length; i++) {
            local[i].write(out);
        }
        byte reply = connection.send(REQUEST);
        if (reply != REPLY) {
            ErrorMessages.readError(connection.getInput(), reply);
        }
        DataInputStream in = connection.getInput();
        // The merged list is read whole before the store is changed, so a failed read leaves the
        // stored places untouched.
        Contact[] merged = new Contact[in.readInt()];
        for (int i = 0; i < merged.length; i++) {
            merged[i] = Contact.read(in);
        }
        // A cancel noticed here returns false before any removal, keeping the old places.
        if (cancelled) {
            return false;
        }
        // Only the places that were sent are removed, so the server's list replaces exactly those.
        for (int i = 0; i < local.length; i++) {
            store.remove(local[i]);
        }
        for (int i = 0; i < merged.length; i++) {
            store.add(merged[i]);
        }
        try {
            store.save();
        } catch (StorageException e) {
            ErrorMessages.throwFailure(e);
        }
        return true;
    }
}
