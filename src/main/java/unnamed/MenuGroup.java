package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * An inner node of the offer tree, one the user can open.
 */
public class MenuGroup extends MenuNode {
    public MenuGroup(DataInputStream in) throws IOException {
        super(in);
    }
}
