// Stand-in for the PIM API (JSR 75) PIMList, which the emulator lacks.
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {

    Enumeration items() throws PIMException;

    void close() throws PIMException;
}
