package unnamed;

/**
 * The switch of the remote support session, which the user turns on to let the operator's help
 * line follow the application; the map screen shows a notice while it is on.
 */
public class SupportSession {
    private static final SupportSession INSTANCE = new SupportSession();

    private boolean active;

    public static SupportSession getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isActive() {
        return active;
    }

    public synchronized void toggle() {
        active = !active;
    }
}
