package unnamed;

/**
 * Holds a notice for the user (for example an incoming message) until it is shown and
 * dismissed. A newer notice replaces an older one.
 */
public class Notifier {
    private String text;

    public synchronized void post(String notice) {
        text = notice;
    }

    public synchronized boolean isPending() {
        return text != null;
    }

    /** The pending notice, or null. */
    public synchronized String getText() {
        return text;
    }

    public synchronized void dismiss() {
        text = null;
    }
}
