// Stand-in for the PIM API (JSR 75) Contact, which the emulator lacks.
package javax.microedition.pim;

public interface Contact extends PIMItem {
    int FORMATTED_NAME = 105;
    int NAME = 106;
    int TEL = 115;
    int NAME_FAMILY = 0;
    int NAME_GIVEN = 1;
}
