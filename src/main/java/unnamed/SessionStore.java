package unnamed;

/**
 * The address-point dialog (city and the street with house number as typed) and the session's
 * memory of the last resolved address, which new address points start from.
 */
public class SessionStore {
    private static RecordCursor last;

    private final AppController ui;

    public SessionStore(AppController ui) {
        this.ui = ui;
    }

    /**
     * Lets the user enter or edit the address under the title label. A changed address forgets
     * its resolved node and position. Returns false on cancel.
     */
    public boolean rollback(String label, RecordCursor store) {
        String typed = store.getValue();
        if (typed == null) {
            typed = (store.getStreet() + ' ' + store.getHouse()).trim();
        }
        InputField city = new InputField(51, store.getCity(), 50);
        InputField address = new InputField(720, typed, 100);
        if (!ui.showForm(label, new CheckList(city).add(address))) {
            return false;
        }
        if (city.isChanged() || address.isChanged()) {
            store.setCity(city.getText());
            store.setValue(address.getText());
            store.setAddress(-1);
            store.setPosition(null);
            store.setComplete(false);
        }
        return true;
    }

    /**
     * Remembers a resolved address for the rest of the session.
     */
    public static synchronized void save(RecordCursor store) {
        last = new RecordCursor();
        last.copyFrom(store);
    }

    static synchronized RecordCursor last() {
        return last;
    }
}
