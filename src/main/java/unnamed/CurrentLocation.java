package unnamed;

/**
 * Makes the route stop that stands for the user's current position.
 */
public class CurrentLocation {
    private CurrentLocation() {
    }

    public static Contact get() {
        MarkerNode node = new MarkerNode();
        node.setName(Resources.getString(430));
        return node;
    }
}
