package unnamed;

/**
 * Makes new places for the location sources: an empty address point or structured address to be
 * filled by its dialog, a phone-book entry, or a place at the last or current GPS position. Each
 * returns null when the source has nothing to give; the callers then offer their menu again.
 */
public final class LocationFactory {
    private LocationFactory() {
    }

    /**
     * A new address point; it starts in the region and city of the last address resolved in this
     * session.
     */
    public static Contact newPoint() {
        RecordCursor point = new RecordCursor();
        RecordCursor last = SessionStore.last();
        if (last != null) {
            point.setSubtitle(last.getSubtitle());
            point.setCity(last.getCity());
        }
        return point;
    }

    /** A new structured address (country, city, street). */
    public static Contact newPlace() {
        return new ContactRecord();
    }

    /**
     * Lets the user pick a name and number from the phone book. The entry becomes an address
     * record under that name, whose address the user enters and the server looks up.
     */
    public static Contact fromAddressBook() {
        AppController ui = App.getInstance().getUi();
        PhoneBook book = App.getInstance().getPhoneBook();
        int n = book.size();
        if (n == 0) {
            new Alert2(ui, 331).show();
            return null;
        }
        MenuEntry[] items = new MenuEntry[n];
        for (int i = 0; i < n; i++) {
            items[i] = new MenuEntry(book.getName(i) + " " + book.getNumber(i));
        }
        CommandEntry e = ui.showMenu(Resources.getString(437), items).select();
        if (e.item == null) {
            return null;
        }
        ContactRecord c = new ContactRecord();
        c.setKind(Contact.KIND_PHONEBOOK);
        c.setName(book.getName(e.index));
        c.setPhone(book.getNumber(e.index));
        return c;
    }

    /**
     * A place at the last known position, if it is recent enough.
     */
    public static Contact nearLastPosition(LocationProvider provider, AppController ui) {
        if (provider == null) {
            return null;
        }
        Fix last = provider.getLastPosition(App.getInstance().getMaxPositionAge());
        if (last.x == 0 && last.y == 0) {
            ui.showMessage(provider.getErrorMessage() != null ? provider.getErrorMessage()
                    : Resources.getString(434));
            return null;
        }
        return gpsPlace(434, last);
    }

    /**
     * A place at the current GPS position; without a fix the provider's reason is shown.
     */
    public static Contact currentPosition(LocationProvider provider, AppController ui) {
        if (provider == null) {
            return null;
        }
        Fix here = new Fix();
        if (!provider.getCurrentPosition(here)) {
            String why = provider.getErrorMessage();
            ui.showMessage(why != null ? why : Resources.getString(430));
            return null;
        }
        return gpsPlace(430, here);
    }

    private static Contact gpsPlace(int nameId, Fix position) {
        Contact c = new Contact();
        c.setKind(Contact.KIND_GPS);
        c.setName(Resources.getString(nameId));
        c.setPosition(position);
        return c;
    }
}
