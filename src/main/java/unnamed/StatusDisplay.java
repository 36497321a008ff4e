package unnamed;

/**
 * The texts a screen shows in its info bar.
 */
public interface StatusDisplay {
    void showMessage(String s);

    void showTitle(String s);

    void showStatus(String s);

    String getStatusText();

    /** The zoom steps the user has taken away from the automatic zoom (0: none). */
    void onZoomChanged(int steps);

    /** The map scale: metres shown over the screen height. */
    void onScaleChanged(int metres);
}
