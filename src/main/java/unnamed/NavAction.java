package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * The server's answer to an address-tree query. Code 0: one exact match, getNodes()[0]. Codes
 * 1-4: the user must choose in the returned tree. -1, -11, -12, -13: nothing found at the
 * region, city, street or house-number level. Other codes carry a message.
 */
public class NavAction {
    private short code;
    private String message;
    private boolean choiceRequired;
    private Node root;
    private Node[] nodes = new Node[0];

    /**
     * Reads code and message; for codes 0-4 then the choice flag, the tree and the handles of
     * the matched nodes.
     */
    static NavAction read(DataInputStream in) throws IOException {
        NavAction a = new NavAction();
        a.code = in.readShort();
        a.message = in.readUTF();
        if (a.code >= 0 && a.code <= 4) {
            a.choiceRequired = in.readBoolean();
            a.root = Node.read(in, null);
            a.nodes = new Node[in.readInt()];
            for (int i = 0; i < a.nodes.length; i++) {
                a.nodes[i] = a.root.find(in.readInt());
            }
        }
        return a;
    }

    public short getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Node[] getNodes() {
        return nodes;
    }

    /** The node the choice starts at: the root of the tree. */
    public Node firstNode() {
        return root;
    }

    /** The node of this tree that stands where previous stood in the last one, or null. */
    public Node nextNode(Node previous) {
        return root == null ? null : root.find(previous.getHandle());
    }

    /**
     * The node the record was resolved to before. When the record has typed text beyond it, only
     * a node without children is taken, as the text asks for a finer level.
     */
    public Node restoreNode(RecordCursor store, boolean hasValue) {
        Node n = root == null ? null : root.find(store.getAddress());
        if (n != null && hasValue && !n.isLeaf()) {
            return null;
        }
        return n;
    }

    /** False when the user may also leave the region level empty. */
    public boolean isChoiceRequired() {
        return choiceRequired;
    }
}
