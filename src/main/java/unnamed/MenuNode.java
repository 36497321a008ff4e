package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A node of the server's offer tree: a name (empty when no confirmation is needed) and children
 * by label, in the server's order. A child is a MenuGroup or a ServerMessage.
 */
public class MenuNode {
    private final String name;
    private final Vector labels = new Vector();
    private final Hashtable children = new Hashtable();

    /**
     * Reads a node: UTF name, int child count, then per child a UTF label, a byte kind (0 group,
     * 1 message) and the child.
     */
    public MenuNode(DataInputStream in) throws IOException {
        name = in.readUTF();
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            String label = in.readUTF();
            Object child = in.readByte() == 0 ? (Object) new MenuGroup(in) : new ServerMessage(in);
            if (children.put(label, child) == null) {
                labels.addElement(label);
            }
        }
    }

    public String getName() {
        return name;
    }

    public Object getChild(String label) {
        return children.get(label);
    }

    public int size() {
        return labels.size();
    }

    public Enumeration keys() {
        return labels.elements();
    }
}
