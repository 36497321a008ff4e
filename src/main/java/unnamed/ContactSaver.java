package unnamed;

/**
 * The dialog for a phone-book or GPS place: its name and phone number. Returns false on cancel.
 */
public class ContactSaver {
    private final AppController ui;

    public ContactSaver(AppController ui) {
        this.ui = ui;
    }

    public boolean save(String title, Contact c) {
        InputField name = new InputField(716, c.getName(), 50);
        InputField phone = new InputField(63, c.getPhone(), 20, 3);
        if (!ui.showForm(title, new CheckList(name).add(phone))) {
            return false;
        }
        if (name.isChanged()) {
            c.setName(name.getText());
        }
        if (phone.isChanged()) {
            c.setPhone(phone.getText());
        }
        return true;
    }
}
