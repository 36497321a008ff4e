package unnamed;

/**
 * Turns the user's current position into a place, for routes that start "here". Without a
 * current fix it waits for one behind a progress form that the user can cancel.
 */
public class RouteRecalculator extends Navigator {
    private static final long WAIT_MS = 60000;

    private final LocationProvider provider;
    private final Fix here = new Fix();

    public RouteRecalculator(LocationProvider provider) {
        this.provider = provider;
    }

    /**
     * Returns a place at the current position, or null when none came or the user cancelled.
     */
    public Contact pick(AppController controller) {
        if (provider == null) {
            return null;
        }
        if (!provider.getCurrentPosition(here) && !controller.runTask(851, this)) {
            return null;
        }
        Contact place = new Contact();
        place.setName(Resources.getString(430));
        place.setPosition(new Fix(here));
        return place;
    }

    /**
     * Waits until the provider has a fix, the user cancels or a minute passes.
     */
    protected boolean perform() throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (!cancelled && System.currentTimeMillis() < end) {
            if (provider.getCurrentPosition(here)) {
                return true;
            }
            Thread.sleep(500);
        }
        return false;
    }
}
