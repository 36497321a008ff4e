package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A node of the server's address tree. Types: 0 root, 1 region, 2-10 administrative levels,
 * 11 city with streets, 12 place without street data, 13 street, 14 house number, 15 house
 * number with a sub-number. A final node has no finer level on the server.
 */
public class Node {
    private int handle;
    private int type;
    private String text;
    private String name;
    private Fix location;
    private boolean isFinal;
    private Node parent;
    private Node[] children;

    /**
     * Reads a node and its subtree: handle, type, text, level name, optional position (y, x),
     * final flag, child count and the children.
     */
    static Node read(DataInputStream in, Node parent) throws IOException {
        Node n = new Node();
        n.parent = parent;
        n.handle = in.readInt();
        n.type = in.readByte();
        n.text = in.readUTF();
        n.name = in.readUTF();
        if (in.readBoolean()) {
            n.location = new Fix();
            n.location.y = in.readInt();
            n.location.x = in.readInt();
        }
        n.isFinal = in.readBoolean();
        n.children = new Node[in.readInt()];
        for (int i = 0; i < n.children.length; i++) {
            n.children[i] = read(in, n);
        }
        return n;
    }

    /** Finds the node with this handle in the subtree, or null. */
    Node find(int h) {
        if (handle == h) {
            return this;
        }
        for (int i = 0; i < children.length; i++) {
            Node n = children[i].find(h);
            if (n != null) {
                return n;
            }
        }
        return null;
    }

    int getHandle() {
        return handle;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    /** The name of the node's administrative level, e.g. "county". */
    public String getName() {
        return name;
    }

    /** The node's position, or null. */
    public Fix getLocation() {
        return location;
    }

    public boolean isFinal() {
        return isFinal;
    }

    public boolean isLeaf() {
        return children.length == 0;
    }

    public Node getParent() {
        return parent;
    }

    public int getChildCount() {
        return children.length;
    }

    public Node getChild(int i) {
        return children[i];
    }

    public Node[] getChildren() {
        Node[] copy = new Node[children.length];
        System.arraycopy(children, 0, copy, 0, children.length);
        return copy;
    }

    /**
     * Writes this node into the address record: its handle and position, and the region, city,
     * street and house number found along the path to the root. The typed text is used up.
     */
    public void writeTo(RecordCursor store) {
        store.setAddress(handle);
        store.setPosition(location);
        store.setValue(null);
        String street = null;
        String house = null;
        String city = null;
        for (Node n = this; n != null; n = n.parent) {
            if (n.type == 15) {
                house = n.parent != null ? n.parent.text + "/" + n.text : n.text;
                n = n.parent == null ? n : n.parent;
            } else if (n.type == 14 && house == null) {
                house = n.text;
            } else if (n.type == 13 && street == null) {
                street = n.text;
            } else if ((n.type == 11 || n.type == 12) && city == null) {
                city = n.text;
            } else if (n.type == 1) {
                store.setSubtitle(n.text);
            }
        }
        if (city != null) {
            store.setCity(city);
        }
        store.setStreet(street);
        store.setHouse(house);
        city = store.getCity();
        store.setName(street == null ? city : street + (house == null ? "" : " " + house)
                + (city.length() == 0 ? "" : ", " + city));
    }

    public String toString() {
        return name.length() == 0 ? text : text + " (" + name + ")";
    }
}
