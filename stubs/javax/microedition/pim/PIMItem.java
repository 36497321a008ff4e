// Stand-in for the PIM API (JSR 75) PIMItem, which the emulator lacks.
package javax.microedition.pim;

public interface PIMItem {

    int countValues(int field);

    String getString(int field, int index);

    String[] getStringArray(int field, int index);
}
