package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A multi-stop route: an ordered list of places, of which the first getPassedCount() are already
 * passed. Passed stops cannot be removed and nothing can be inserted before them; a route holds
 * at most MAX_NODES stops (a start, 20 destinations and the current-position stop).
 */
public class Route implements NodeList {
    public static final int MAX_NODES = 22;

    private final Vector nodes = new Vector();
    private int nextIndex;
    private boolean changed;

    public Route() {
    }

    public Route(Route other) {
        for (int i = 0; i < other.size(); i++) {
            nodes.addElement(other.get(i));
        }
        nextIndex = other.nextIndex;
        changed = other.changed;
    }

    /**
     * A route from the current position to the waypoint.
     */
    public Route(Waypoint target) {
        append(CurrentLocation.get());
        append(target);
    }

    public int size() {
        return nodes.size();
    }

    public boolean isEmpty() {
        return nodes.isEmpty();
    }

    public Contact get(int index) {
        return (Contact) nodes.elementAt(index);
    }

    /** The last stop, or null for an empty route. */
    public Contact getDestination() {
        return nodes.isEmpty() ? null : (Contact) nodes.lastElement();
    }

    /** The stop the route continues from: the first one not passed yet, or null. */
    public Contact getNode() {
        return nextIndex < nodes.size() ? get(nextIndex) : null;
    }

    /** Appends a stop; false when the route is full. */
    public boolean add(Contact node) {
        return insert(node, nodes.size());
    }

    /** Appends a stop whatever the limit. */
    public void append(Contact node) {
        nodes.addElement(node);
    }

    /**
     * Inserts a stop; false when the route is full or the index lies among the passed stops or
     * beyond the end.
     */
    public boolean insert(Contact node, int index) {
        if (nodes.size() >= MAX_NODES || index < nextIndex || index > nodes.size()) {
            return false;
        }
        nodes.insertElementAt(node, index);
        return true;
    }

    /** Puts a stop back at an index whatever the rules. */
    public void insertAt(Contact node, int index) {
        nodes.insertElementAt(node, index);
        if (index < nextIndex) {
            nextIndex++;
        }
    }

    public boolean canRemove(int index) {
        return index >= nextIndex && index < nodes.size();
    }

    public void remove(int index) {
        nodes.removeElementAt(index);
        if (index < nextIndex) {
            nextIndex--;
        }
    }

    public void removeLast() {
        remove(nodes.size() - 1);
    }

    /** Replaces the stop old (by identity) with node. */
    public void replaceNode(Contact old, Contact node) {
        int i = nodes.indexOf(old);
        if (i >= 0) {
            nodes.setElementAt(node, i);
        }
    }

    public void clear() {
        nodes.removeAllElements();
        nextIndex = 0;
    }

    public int getPassedCount() {
        return nextIndex;
    }

    /** Makes the stop at index the next one; the stops before it count as passed. */
    public void setNextIndex(int index) {
        nextIndex = index;
    }

    /** True when the route was edited and must be planned again. */
    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeInt(nodes.size());
        for (int i = 0; i < nodes.size(); i++) {
            get(i).write(out);
        }
        out.writeInt(nextIndex);
        out.writeBoolean(changed);
    }

    public void read(DataInputStream in) throws IOException {
        nodes.removeAllElements();
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            nodes.addElement(Contact.read(in));
        }
        nextIndex = in.readInt();
        changed = in.readBoolean();
    }
}
