package unnamed;

/**
 * The position source of the phone: an external GPS receiver at the address in the application
 * property "gps.url". It listens to its own device to keep the last position.
 */
public class DefaultLocationProvider extends LocationProvider implements TripListener {
    private final GpsDevice device;

    public DefaultLocationProvider() {
        device = new GpsDevice(App.getInstance().getProperty("gps.url"));
        device.addListener(this);
    }

    /**
     * The receiver, for registering more listeners and as the GPS status.
     */
    public GpsDevice getDevice() {
        return device;
    }

    /**
     * Null while a current fix is available, else the "no GPS position" message.
     */
    public String getErrorMessage() {
        Fix here = new Fix();
        return getCurrentPosition(here) ? null : Resources.getString(850);
    }

    public void update(boolean hasFix, Fix fix, float course, float speed, GpsStatus status) {
        setPosition(hasFix, fix);
    }

    public void onEvent(int event, GpsStatus status) {
        if (event == GpsDevice.EVENT_FIX_LOST || event == GpsDevice.EVENT_CLOSED) {
            setPosition(false, null);
        }
    }

    public void onNote(String message, GpsStatus status) {
    }
}
