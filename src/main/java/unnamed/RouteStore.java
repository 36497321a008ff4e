package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The user's stored places ("my routes"), each under a unique label, and the current multi-stop
 * route with its name (a "dd.mm.yyyy hh:mm" time stamp, "" for none). Stored under "nx.routes";
 * save() writes only after a change, so an in-place edit of a stored place needs markModified().
 */
public class RouteStore extends StoredRecord {
    private final Vector places = new Vector();
    private Route route = new Route();
    private String name = "";
    private boolean modified;

    public RouteStore(RecordStore storage) {
        super("nx.routes", storage);
    }

    protected short getType() {
        return 1;
    }

    public synchronized void clear() {
        places.removeAllElements();
        route = new Route();
        name = "";
        modified = false;
    }

    /**
     * The stored places in the order they were added; with resolvedOnly, only those that have a
     * position.
     */
    public synchronized Contact[] getRoutes(boolean resolvedOnly) {
        Vector v = new Vector();
        for (int i = 0; i < places.size(); i++) {
            Contact c = (Contact) places.elementAt(i);
            if (!resolvedOnly || c.isResolved()) {
                v.addElement(c);
            }
        }
        Contact[] out = new Contact[v.size()];
        v.copyInto(out);
        return out;
    }

    public synchronized void add(Contact place) {
        places.addElement(place);
        modified = true;
    }

    public synchronized void remove(Contact place) {
        if (places.removeElement(place)) {
            modified = true;
        }
    }

    public synchronized void markModified() {
        modified = true;
    }

    /** True when no stored place carries this label. */
    public synchronized boolean isLabelFree(String label) {
        for (int i = 0; i < places.size(); i++) {
            if (label.equals(((Contact) places.elementAt(i)).getLabel())) {
                return false;
            }
        }
        return true;
    }

    public synchronized Route getRoute() {
        return route;
    }

    /** Makes r the current route and saves it; a storage failure keeps it for the session. */
    public void setRoute(Route r) {
        synchronized (this) {
            route = new Route(r);
            modified = true;
        }
        try {
            save();
        } catch (StorageException ignore) {
        }
    }

    public synchronized String getName() {
        return name;
    }

    public synchronized void setName(String name) {
        this.name = name == null ? "" : name;
        modified = true;
    }

    public synchronized void clearName() {
        setName("");
    }

    public void save() throws StorageException {
        synchronized (this) {
            if (!modified) {
                return;
            }
            modified = false;
        }
        super.save();
    }

    public synchronized void writeData(DataOutputStream out) throws IOException {
        out.writeInt(places.size());
        for (int i = 0; i < places.size(); i++) {
            ((Contact) places.elementAt(i)).write(out);
        }
        route.write(out);
        out.writeUTF(name);
    }

    public synchronized void readData(DataInputStream in) throws IOException {
        places.removeAllElements();
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            places.addElement(Contact.read(in));
        }
        route = new Route();
        route.read(in);
        name = in.readUTF();
    }
}
