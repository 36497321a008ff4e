package unnamed;

/**
 * Lets the user pick a number from the phone book.
 */
public class PhoneNumberPicker {
    private final AppController ui;
    private final PhoneBook book;

    public PhoneNumberPicker(AppController ui, PhoneBook book) {
        this.ui = ui;
        this.book = book;
    }

    /**
     * Shows "name: number" for every number in the book and returns the chosen number, or null
     * when the book is empty or the user backs out.
     */
    public String pick() {
        int n = book.size();
        if (n == 0) {
            return null;
        }
        MenuEntry[] items = new MenuEntry[n];
        for (int i = 0; i < n; i++) {
            items[i] = new MenuEntry(book.getName(i) + ": " + book.getNumber(i));
        }
        CommandEntry e = ui.showMenu(Resources.getString(362), items).select();
        return e.item == null ? null : book.getNumber(e.index);
    }
}
