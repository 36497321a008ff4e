package unnamed;

/**
 * Opens the background map. pick(ui, settings, centre) lets the user choose a point on it;
 * pick(ui, settings, target, follow) prepares a map view of a place to be run later.
 */
public class RoutePicker implements Operation {
    private final AppController ui;
    private final RouteSettings settings;
    private final Contact target;

    private RoutePicker(AppController ui, RouteSettings settings, Contact target) {
        this.ui = ui;
        this.settings = settings;
        this.target = target;
    }

    /**
     * Shows the map at centre (null keeps the last centre) and returns a place at the point the
     * user confirms, or null on back.
     */
    public static Contact pick(AppController ui, RouteSettings settings, Fix centre) {
        if (centre != null && (centre.x != 0 || centre.y != 0)) {
            settings.setCenter(centre, settings.getZoom());
        }
        Fix point = RouteScreen.showMap(ui, settings, null, true);
        if (point == null) {
            return null;
        }
        Contact place = new Contact();
        place.setName(Resources.getString(433));
        place.setPosition(point);
        return place;
    }

    /**
     * A map view at the settings' centre with target (may be null) marked. With centred, the
     * centre is the one just set on the settings; otherwise the current position.
     */
    public static Operation pick(AppController ui, RouteSettings settings, Contact target,
            boolean centred) {
        if (!centred) {
            settings.setCenter(null, settings.getZoom());
        }
        return new RoutePicker(ui, settings, target);
    }

    public void run() {
        RouteScreen.showMap(ui, settings, target, false);
    }
}
