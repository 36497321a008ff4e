package unnamed;

/**
 * Something a menu entry runs when it is chosen.
 */
public interface MenuAction {
    void execute();
}
