package unnamed;

/**
 * Receives the keys of a screen as application key codes (see KeyNames).
 */
public interface ScreenCommandListener {
    void handleKey(int appKeyCode);
}
