// Stand-in for the PIM API (JSR 75) ContactList, which the emulator lacks.
package javax.microedition.pim;

public interface ContactList extends PIMList {
}
