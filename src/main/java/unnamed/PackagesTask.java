package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Fetches the account's packages (request 33, reply 34): a property map (with
 * "packages.noOrderedPackages" holding a text when nothing is ordered), then the groups of
 * {label, value} lines that describe the ordered packages.
 */
public class PackagesTask extends NetworkTask {
    private PropertyMap properties;
    private final Vector groups = new Vector();

    protected boolean perform() throws IOException, ServerException {
        connection.getOutput().writeUTF(getUserId());
        DataInputStream in = request(33, 34);
        try {
            properties = (PropertyMap) TypeRegistry.getInstance().readObject(new DataInput(in));
        } catch (InstantiationException e) {
            throw new ProtocolException(e.getMessage());
        }
        if (properties == null) {
            properties = new PropertyMap();
        }
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            Vector lines = new Vector();
            int n = in.readInt();
            for (int j = 0; j < n; j++) {
                lines.addElement(new String[] { in.readUTF(), in.readUTF() });
            }
            groups.addElement(lines);
        }
        return true;
    }

    public PropertyMap getProperties() {
        return properties;
    }

    /**
     * A Vector of groups, each a Vector of String[2] {label, value}.
     */
    public Vector getGroups() {
        return groups;
    }
}
