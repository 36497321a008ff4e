package unnamed;

/**
 * The outcome of a location sub-dialog: the chosen place (null on cancel) and whether the dialog
 * finished it (false for the empty point, which skips the later steps).
 */
public class DialogResult {
    private final Contact contact;
    private final boolean finished;

    public DialogResult(Contact contact, boolean finished) {
        this.contact = contact;
        this.finished = finished;
    }

    public Contact getContact() {
        return contact;
    }

    public boolean isFinished() {
        return finished;
    }
}
