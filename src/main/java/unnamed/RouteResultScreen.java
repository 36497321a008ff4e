package unnamed;

/**
 * The route as a list of instructions laid over the map of the whole route. Afterwards its
 * destination can be opened as a place.
 */
public class RouteResultScreen extends RouteScreen {
    private Contact contact;

    private RouteResultScreen(AppController ui, RouteSettings settings) {
        super(ui, settings, RESULT);
    }

    public static BaseNavigationScreen newBasic(AppController ui, RouteSettings settings) {
        return new RouteResultScreen(ui, settings);
    }

    public static RouteResultScreen create(AppController ui, RouteSettings settings) {
        return new RouteResultScreen(ui, settings);
    }

    public void start() {
        Route queued = deviceState.getRoute();
        super.start();
        if (queued != null) {
            contact = queued.getDestination();
        }
    }

    /** The destination of the route shown, or null. */
    public Contact getContact() {
        return contact;
    }
}
