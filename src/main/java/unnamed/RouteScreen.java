package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;

/**
 * The map screen: the map with the route, the user's position and the street they are on. A
 * route queued in the route settings is planned by the server first (RouteDownloadTask);
 * without one the last route of the session is shown, else the one in the stored routing file.
 * With automatic rerouting on, leaving the route in guidance plans it anew from the position.
 * The screen follows the user's position until they pan; the automatic zoom shows the road up to
 * the next instruction. In browse mode it shows the map alone, with a place marked, and may let
 * the user pick the map centre.
 */
public class RouteScreen extends BaseNavigationScreen
        implements RouteListener, TripListener, StreetListener {
    /** Guidance along the route. */
    static final int GUIDE = 0;
    /** Guidance along an alternative route, continuing the trip. */
    static final int ALTERNATE = 1;
    /** The whole route, without following the user. */
    static final int PLAN = 2;
    /** The map alone. */
    static final int BROWSE = 3;
    /** The route as a list of instructions. */
    static final int RESULT = 4;

    /** The last route read in this session, and the queued route it was planned for. */
    private static RouteReader lastRoute;
    private static Route plannedRoute;

    protected final int mode;
    private final CompassArrow arrow;
    private final Fix position = new Fix();
    private boolean hasPosition;
    private float course = Float.NaN;
    private RouteReader route;
    private Fix[] points;
    private final Vector roads = new Vector();
    private String[] instructions = new String[0];
    private NearestSegmentTracker tracker;
    private MapData trackerData;
    private String street;
    private Contact target;
    private boolean pick;
    private Fix picked;
    private int lastX;
    private int lastY;
    private boolean night;
    private ClockTick clock;
    private int spokenRoad = -1;
    private boolean offRoute;
    private final Command cmdReroute = new Command("", Command.ITEM, 0);

    protected RouteScreen(AppController ui, RouteSettings settings, int mode) {
        super(ui, settings);
        this.mode = mode;
        Fix c = settings.getCenter();
        float zoom = settings.getZoom();
        routeState = new RouteContext(c != null ? c : new Fix(), zoom > 0 ? zoom : Theme.DEFAULT_ZOOM);
        arrow = new CompassArrow(mapView);
        mapKeyAction(KeyNames.FIRE, 4);
        addMenuItem(4);
        addMenuItem(8);
        addMenuItem(9);
    }

    public static RouteScreen create(AppController ui, RouteSettings settings) {
        return new RouteScreen(ui, settings, GUIDE);
    }

    public static BaseNavigationScreen newAlternate(AppController ui, RouteSettings settings) {
        return new RouteScreen(ui, settings, ALTERNATE);
    }

    public static BaseNavigationScreen newPlan(AppController ui, RouteSettings settings) {
        return new RouteScreen(ui, settings, PLAN);
    }

    /**
     * Shows the map at the settings' centre and zoom (no centre: the user's position) with the
     * target, if any, marked and in the centre. With pick the user confirms a point with the
     * select key and the map centre is returned; otherwise, or when the user goes back, null.
     */
    public static Fix showMap(AppController ui, RouteSettings settings, Contact target,
            boolean pick) {
        RouteScreen screen = new RouteScreen(ui, settings, BROWSE);
        screen.target = target;
        screen.pick = pick;
        screen.start();
        return screen.picked;
    }

    public void execute() {
        start();
    }

    public void start() {
        try {
            if (mode != BROWSE && !loadRoute()) {
                cancel();
                return;
            }
            show();
            runEventLoop();
        } catch (Identified e) {
            ui.showError(e.getMessage());
        } finally {
            hide();
        }
    }

    public void cancel() {
        clearMapState();
    }

    /**
     * Plans the queued route unless it is the one planned last (an alternative is always
     * planned anew), else takes the last route, or without one the stored routing file. False
     * when planning failed.
     */
    private boolean loadRoute() {
        Route queued = deviceState.getRoute();
        if (queued != null && !queued.isEmpty()
                && (queued != plannedRoute || lastRoute == null || mode == ALTERNATE)) {
            if (!plan(new Itinerary(queued))) {
                return false;
            }
            plannedRoute = queued;
        }
        RouteReader r = lastRoute;
        if (r == null) {
            r = readStoredRoute(App.getInstance().getMainController().getTripInfoStorage()
                    .getRoutingFile());
        }
        if (r != null) {
            setRoute(r);
        }
        return true;
    }

    /** Has the server plan a route through the itinerary's points; false when it failed. */
    private boolean plan(Itinerary itinerary) {
        int vias = Math.max(itinerary.size() - 2, 0);
        float heading = hasPosition ? course : Float.NaN;
        return ui.runTask(659, new RouteDownloadTask(itinerary, heading, vias, this,
                mode == ALTERNATE));
    }

    /**
     * Reads a routing file back: RouteDownloadTask stored the route in units enciphered with the
     * user's key stream, which the same stream undoes. Null when the file cannot be read.
     */
    private static RouteReader readStoredRoute(String name) {
        App app = App.getInstance();
        try {
            DataInputStream in = new DataInputStream(app.getFileStore().openInput(name));
            EncodedFileOutput key = new EncodedFileOutput(null,
                    app.getMainController().buildUserAgent(), 4096);
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            while (in.available() > 0) {
                byte[] unit = new byte[in.readInt()];
                in.readFully(unit);
                plain.write(key.process(unit, 0, unit.length));
            }
            RouteReader reader = new RouteReader(null);
            reader.read(new ByteArrayInputStream(plain.toByteArray()), null, false, 8192);
            return reader;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Plans the route again from the position to the stops not passed yet (without stops, to
     * the route's end) and shows it.
     */
    private void reroute() {
        Route queued = stops();
        Fix[] stops = !queued.isEmpty() ? new Itinerary(queued).getPoints()
                : new Fix[] {null, points[points.length - 1]};
        stops[0] = new Fix(position);
        if (plan(new Itinerary(stops)) && lastRoute != null) {
            setRoute(lastRoute);
            mapRenderer.showRoute(points);
            onRefresh();
        }
    }

    /** The stops of the route: the queued route, or after a restart the route store's route. */
    private Route stops() {
        Route queued = deviceState.getRoute();
        return queued != null ? queued : App.getInstance().getMainController().getRouteStore()
                .getRoute();
    }

    /** The route has been read (on the download's thread). */
    public void routeRead(RouteReader reader, boolean resume) {
        lastRoute = reader;
    }

    private void setRoute(RouteReader reader) {
        route = reader;
        points = reader.getPoints();
        roads.removeAllElements();
        int n = reader.getInstructionCount();
        StringBuffer line = new StringBuffer();
        instructions = new String[n];
        int first = 0;
        for (int i = 0; i < n; i++) {
            int at = Math.min(Math.max(reader.getInstructionPoint(i), 0), points.length - 1);
            if (at > first) {
                roads.addElement(new Road(roads.size(), points, first, at));
                first = at;
            }
            line.setLength(0);
            line.append(reader.getInstructionText(i));
            line.append(" (").append(formatKm(lengthTo(at))).append(')');
            instructions[i] = line.toString();
        }
        if (points.length - 1 > first) {
            roads.addElement(new Road(roads.size(), points, first, points.length - 1));
        }
        routeTracker.setRoute(points, roads);
    }

    /** Km along the route from its start to point index at. */
    private double lengthTo(int at) {
        double km = 0;
        for (int i = 0; i < at; i++) {
            km += GeoDistance.approxDistanceBetween(points[i], points[i + 1]);
        }
        return km;
    }

    private static String formatKm(double km) {
        int tenths = (int) (km * 10 + 0.5);
        return tenths / 10 + "." + tenths % 10 + Resources.getString(222);
    }

    /** Puts the map on the canvas, starts drawing, the clock and the GPS readings. */
    private void show() {
        gameScreen.setMapView(mapView);
        gameScreen.addListener(this);
        mapView.addOverlay(arrow);
        mapView.addOverlay(trafficInfo);
        mapView.addOverlay(menuState);
        mapView.addOverlay(zoomState);
        zoomState.attach(mapRenderer, this);
        zoomState.setBase((float) routeState.scale);
        mapView.resumeWork();
        Vector marks = new Vector();
        if (target != null && target.getPosition() != null) {
            marks.addElement(new MapMarker(target.getPosition()));
            routeState.point.set(target.getPosition());
            mapRenderer.centerOn(routeState.point);
        }
        if (points != null && points.length > 0) {
            marks.addElement(new MapMarker(points[points.length - 1]));
            mapRenderer.showRoute(points);
            showWholeRoute();
            showTitle(Resources.getString(610));
        }
        mapRenderer.showMarkers(marks);
        onRefresh();
        if (mode == RESULT) {
            onMenuPressed();
        }
        prefetchTiles();
        LocationProvider p = App.getInstance().getLocationProvider();
        if (p instanceof DefaultLocationProvider) {
            ((DefaultLocationProvider) p).getDevice().addListener(this);
        }
        if (isNavigating()) {
            App.getInstance().prepareAudio();
        }
        if ((mode == GUIDE || mode == ALTERNATE) && isGpsActive()) {
            onTrackingStart();
        }
        clock = new ClockTick(this, 1000);
        clock.start();
        active = true;
    }

    private void hide() {
        active = false;
        if (clock != null) {
            clock.killWorker();
        }
        LocationProvider p = App.getInstance().getLocationProvider();
        if (p instanceof DefaultLocationProvider) {
            ((DefaultLocationProvider) p).getDevice().removeListener(this);
        }
        gameScreen.setMapView(null);
        clearMapState();
    }

    /** Fits the view to the whole route. */
    private void showWholeRoute() {
        RouteResult box = new RouteResult();
        for (int i = 0; i < points.length; i++) {
            box.include(points[i]);
        }
        routeState.point.setLon((box.getLeft() + box.getRight()) / 2);
        routeState.point.setLat((box.getTop() + box.getBottom()) / 2);
        float reach = estimateReach(box);
        if (reach > 0) {
            zoomState.setBase(reach);
            routeState.scale = reach;
        }
        mapRenderer.centerOn(routeState.point);
    }

    /** Fetches the map data of the first view behind a progress form. */
    private void prefetchTiles() {
        TileCache cache = App.getInstance().getTileCache();
        double km = zoomState.getKm();
        double dLat = km / MathUtil.KM_PER_DEGREE;
        double dLon = km / Math.max(MathUtil.kmPerDegreeLon(routeState.point.getLat()), 0.001);
        Fix corner = new Fix();
        corner.setLon(routeState.point.getLon() - dLon);
        corner.setLat(routeState.point.getLat() - dLat);
        int tx0 = TileCache.tileOf(corner.x);
        int ty0 = TileCache.tileOf(corner.y);
        corner.setLon(routeState.point.getLon() + dLon);
        corner.setLat(routeState.point.getLat() + dLat);
        int tx1 = TileCache.tileOf(corner.x);
        int ty1 = TileCache.tileOf(corner.y);
        if ((tx1 - tx0 + 1) * (ty1 - ty0 + 1) > 64) {
            return;
        }
        for (int tx = tx0; tx <= tx1; tx++) {
            for (int ty = ty0; ty <= ty1; ty++) {
                cache.getTile(tx, ty);
            }
        }
        if (cache.hasWanted()) {
            ui.runTask(374, tileLoader);
        }
    }

    /** Posts a command to the command loop. */
    private void post(Command command) {
        ui.getScreenManager().commandAction(command, gameScreen);
    }

    protected void onMenuPressed() {
        if (mode == BROWSE && pick) {
            Bounds b = mapView.getViewport();
            picked = new Fix();
            if (b != null) {
                picked.setLon(b.getCenterLon());
                picked.setLat(b.getCenterLat());
            } else {
                picked.set(routeState.point);
            }
            exitIfPossible();
        } else if (menuState.isOpen()) {
            menuState.close();
        } else if (instructions.length > 0) {
            menuState.open(Resources.getString(610), instructions);
        }
    }

    protected boolean canExit() {
        return true;
    }

    protected void onDirectionKeys(boolean west, boolean east, boolean north, boolean south) {
        if (menuState.isOpen()) {
            if (north || south) {
                menuState.move(north ? -1 : 1);
            } else if (route != null) {
                int at = route.getInstructionPoint(menuState.getSelected());
                if (at >= 0 && at < points.length) {
                    stopFollowing();
                    routeState.point.set(points[at]);
                    mapRenderer.centerOn(routeState.point);
                }
            }
            return;
        }
        int dx = (east ? 1 : 0) - (west ? 1 : 0);
        int dy = (south ? 1 : 0) - (north ? 1 : 0);
        stopFollowing();
        mapView.scrollBy(dx * gameScreen.getWidth() / 4, dy * gameScreen.getHeight() / 4);
    }

    /** The user moves the map away from their position. */
    private void stopFollowing() {
        if (paused) {
            onTrackingStop();
        }
        checkLocationUpdate();
    }

    protected void onLeft() {
        zoomState.zoomOut();
    }

    protected void onRight() {
        zoomState.zoomIn();
    }

    protected boolean isNavigating() {
        return points != null && (mode == GUIDE || mode == ALTERNATE);
    }

    protected void onUpdate() {
        menuState.close();
    }

    protected void onRefresh() {
        App app = App.getInstance();
        boolean dark = app.getMainController().getConfigStore().getBoolean(
                "user.day_night_switching", true)
                && VoiceState.isNight(app.getCurrentTime(), hasPosition ? position : null);
        if (dark != night) {
            night = dark;
            mapRenderer.setNight(dark);
        }
        if (paused && hasPosition) {
            routeState.point.set(position);
            mapRenderer.centerOn(routeState.point);
        }
        if (shouldAutoZoom()) {
            zoomState.setBase(speedMeter.getRange());
        }
        routeState.scale = zoomState.getKm();
        onScaleChanged((int) (routeState.scale * 1000));
        mapRenderer.showPosition(hasPosition ? new Fix(position) : null, course);
        Bounds view = mapView.getViewport();
        if (hasPosition && points != null && points.length > 0 && view != null) {
            double[] dest = new double[2];
            view.toScreen(points[points.length - 1], dest);
            arrow.setTarget(new Fix(position));
            arrow.setOrigin((int) dest[0], (int) dest[1]);
            arrow.setVisible(dest[0] < 0 || dest[1] < 0 || dest[0] > view.getWidth()
                    || dest[1] > view.getHeight());
        }
    }

    protected void onTrackingStart() {
        if (!paused) {
            showMessage(null);
        }
        paused = true;
        if (points != null) {
            routeTracker.setState(0);
        }
        onRefresh();
    }

    protected void onTrackingStop() {
        paused = false;
        if (routeTracker.isActive()) {
            routeTracker.setState(1);
        }
    }

    protected Hashtable getMenuItems() {
        Hashtable preferred = new Hashtable();
        preferred.put(new Integer(1), new Integer(0));
        preferred.put(new Integer(0), new Integer(1));
        return preferred;
    }

    protected boolean handleActionKey(int action) {
        if (action == 11) {
            post(cmdHelp);
            return true;
        }
        return super.handleActionKey(action);
    }

    protected boolean handleDefaultKey(int action) {
        if (action == 11) {
            showRouteInfo();
            return true;
        }
        return super.handleDefaultKey(action);
    }

    protected void onCommand(Command command) {
        if (command == cmdHelp) {
            showRouteInfo();
        } else if (command == cmdReroute) {
            reroute();
        }
    }

    /** Shows the length and travel time of the route. */
    private void showRouteInfo() {
        if (route == null) {
            return;
        }
        int minutes = (route.getDuration() + 30) / 60;
        String text = formatKm(route.getLength() / 1000.0) + ", " + minutes / 60 + ":"
                + (minutes % 60 < 10 ? "0" : "") + minutes % 60;
        ui.showText(260, text, new Command[0]);
    }

    public void onPointerDown(int x, int y) {
        lastX = x;
        lastY = y;
        if (zoomState.buttonAt(x, y) == 0) {
            mapView.handleInput(true, x, y);
        }
    }

    public void onPointerDrag(int x, int y) {
        if (x != lastX || y != lastY) {
            stopFollowing();
            mapView.scrollBy(lastX - x, lastY - y);
            lastX = x;
            lastY = y;
        }
    }

    public void onPointerUp(int x, int y) {
        if (zoomState.buttonAt(x, y) == 0) {
            mapView.handleInput(false, x, y);
        }
    }

    /** The actions in the table (Integer keys) become extra menu items. */
    public void onMenuItems(Hashtable menus) {
        for (Enumeration e = menus.keys(); e.hasMoreElements();) {
            addMenuItem(((Integer) e.nextElement()).intValue());
        }
    }

    public void onPosition(LocationFix location, SpeedSample speeds, HeadingInfo heading,
            double verticalAccuracy, int satellites) {
        Fix p = location.getPoint();
        course = heading.getCourse();
        speedMeter.setSpeed(speeds.getSpeed());
        Notifier notifier = App.getInstance().getNotifier();
        if (notifier.isPending()) {
            showMessage(notifier.getText());
        }
        MapData data = App.getInstance().getTileCache().getTileAt(p);
        Fix snapped = new Fix(p);
        if (data != null) {
            if (data != trackerData) {
                trackerData = data;
                tracker = new NearestSegmentTracker(data);
                tracker.setListener(this);
            }
            tracker.update(p, heading.isKnown() ? course : 0, speeds.getSpeed(), snapped);
        }
        position.set(snapped);
        hasPosition = true;
        Route stops = stops();
        for (int i = stops.getPassedCount() + 1; isNavigating() && i < stops.size() - 1; i++) {
            // a stop within the tracker's on-route distance counts as passed
            if (GeoDistance.approxDistanceBetween(position, new Fix(stops.get(i)))
                    <= RouteTracker.ON_ROUTE_KM) {
                stops.setNextIndex(i);
            }
        }
        onSpeedUpdate(speeds.getSpeed());
        if (routeTracker.isActive() && !routeTracker.isPaused()) {
            RouteUpdate update = routeTracker.locate(position);
            speak(update);
            onRouteResult(roads, update);
            if (!update.isValid() && !offRoute && isNavigating()
                    && deviceState.isAutoRerouting()) {
                post(cmdReroute);
            }
            offRoute = !update.isValid();
        } else {
            onRefresh();
        }
    }

    /**
     * Speaks the instruction at the end of the road the user has come onto, once per road, while
     * voice guidance is on; it replaces the prompts still waiting.
     */
    private void speak(RouteUpdate update) {
        SoundPlayer player = App.getInstance().getSoundPlayer();
        if (player == null || !update.isValid() || update.getSegment() == spokenRoad
                || !deviceState.isSpeaking()) {
            return;
        }
        spokenRoad = update.getSegment();
        int at = update.getToId() == -1 ? points.length - 1 : update.getToId();
        for (int i = 0; i < route.getInstructionCount(); i++) {
            if (route.getInstructionPoint(i) == at) {
                player.replaceQueue(new SoundRequest(new SoundPhrase(route.getInstructionAction(i))));
                return;
            }
        }
    }

    public void onSegmentChanged(NearestSegmentTracker t) {
        showTitle(street != null ? street : "");
    }

    public void onReset() {
        hasPosition = false;
        trackerData = null;
        tracker = null;
        arrow.setVisible(false);
        mapRenderer.showPosition(null, Float.NaN);
    }

    public void onStreetChanged(String label) {
        street = label;
        onSegmentChanged(tracker);
    }

    public void update(boolean hasFix, Fix fix, float course, float speed, GpsStatus status) {
        if (!hasFix) {
            onReset();
            return;
        }
        onPosition(new LocationFix(fix, System.currentTimeMillis()), new SpeedSample(speed),
                new HeadingInfo(course), 0, status.getVisibleSatellitesNr());
    }

    public void onEvent(int event, GpsStatus status) {
        if (event == GpsDevice.EVENT_FIX_LOST || event == GpsDevice.EVENT_CLOSED) {
            onReset();
        }
    }

    public void onNote(String message, GpsStatus status) {
        showDialogText(message);
    }
}
