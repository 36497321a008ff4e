package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The navigation state: the route queued for planning, the routing file the route is read from,
 * the map centre and zoom for the next map view, the rerouting options, and the guidance and
 * voice switches that screens turn off while a command runs. The options, centre and routing
 * file are stored under "nx.route"; the rest lives for the session.
 */
public class RouteSettings extends StoredRecord implements TileSource {
    private String routingFile;
    private boolean autoRerouting = true;
    private boolean europeanRerouting;
    private Fix center;
    private float zoom;

    private Route route;
    private boolean routing;
    private boolean speaking;

    public RouteSettings(RecordStore storage) {
        super("nx.route", storage);
    }

    protected short getType() {
        return 1;
    }

    public synchronized void clear() {
        routingFile = null;
        autoRerouting = true;
        europeanRerouting = false;
        center = null;
        zoom = 0;
    }

    public synchronized void writeData(DataOutputStream out) throws IOException {
        Contact.writeString(out, routingFile);
        out.writeBoolean(autoRerouting);
        out.writeBoolean(europeanRerouting);
        out.writeBoolean(center != null);
        if (center != null) {
            out.writeInt(center.x);
            out.writeInt(center.y);
        }
        out.writeFloat(zoom);
    }

    public synchronized void readData(DataInputStream in) throws IOException {
        routingFile = Contact.readString(in);
        autoRerouting = in.readBoolean();
        europeanRerouting = in.readBoolean();
        if (in.readBoolean()) {
            center = new Fix();
            center.x = in.readInt();
            center.y = in.readInt();
        } else {
            center = null;
        }
        zoom = in.readFloat();
    }

    /**
     * Starts a new trip: the queued route is dropped and guidance stops until a route is added.
     */
    public synchronized void startTrip() {
        route = null;
        routing = false;
        speaking = false;
    }

    /**
     * Queues a route for planning and turns guidance and voice on; the type (0 = plain route) is
     * not kept. The route also becomes the current route of the route store.
     */
    public void add(Route r, int type) {
        synchronized (this) {
            route = r;
            routing = true;
            speaking = true;
        }
        RouteStore store = App.getInstance().getMainController().getRouteStore();
        store.setRoute(r);
    }

    public synchronized boolean hasRoute() {
        return route != null;
    }

    public synchronized Route getRoute() {
        return route;
    }

    /**
     * Names the stored routing file that the route is read from offline.
     */
    public synchronized void setRoutingFile(String name) {
        routingFile = name;
    }

    /**
     * True when a routing file is set, so maps and routes can be had without a connection.
     */
    public synchronized boolean isSet() {
        return routingFile != null;
    }

    public synchronized boolean isRouting() {
        return routing;
    }

    public synchronized void setRouting(boolean on) {
        routing = on;
    }

    public synchronized boolean isSpeaking() {
        return speaking;
    }

    public synchronized void setSpeaking(boolean on) {
        speaking = on;
    }

    /**
     * Puts guidance and voice back in line with the queued route.
     */
    public synchronized void reset() {
        routing = route != null;
        speaking = routing;
    }

    /**
     * True when the location provider has a current fix.
     */
    public boolean isGpsOn() {
        LocationProvider p = App.getInstance().getLocationProvider();
        return p != null && p.getCurrentPosition(new Fix());
    }

    /** Sets where the next map view opens; a null centre means the current position. */
    public synchronized void setCenter(Fix c, float zoom) {
        center = c == null ? null : new Fix(c);
        this.zoom = zoom;
    }

    /** The centre for the next map view, or null for the current position. */
    public synchronized Fix getCenter() {
        return center;
    }

    public synchronized float getZoom() {
        return zoom;
    }

    public synchronized boolean isAutoRerouting() {
        return autoRerouting;
    }

    public synchronized void setAutoRerouting(boolean on) {
        autoRerouting = on;
    }

    public synchronized void setEuropeanRerouting(boolean on) {
        europeanRerouting = on;
    }
}
