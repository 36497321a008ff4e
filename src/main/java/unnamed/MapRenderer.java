package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the map on a worker thread: the background, the roads of the cached map data tiles,
 * the route, the markers and the user's position. Changes arrive as RenderTasks; each pass
 * applies them, draws a new image and hands it to the listener. The worker waits between
 * passes until something asks for one, and draws nothing before resume. Tiles that the cache
 * lacks are fetched with a TileLoader after the pass, and the map is drawn again.
 * <p>
 * A renderer made for a view (MapRenderer(MapView)) has no thread of its own: it hands the
 * tasks it builds to the view, whose renderer draws them.
 */
public class MapRenderer extends Worker {
    /** Colours of the road type slots (see GradientSpec.slotIndex), by day and by night. */
    private static final int[] DAY_ROADS = {0x909090, 0x909090, 0xF08A3C, 0xE8B830, 0x909090, 0xB8B0A4};
    private static final int[] NIGHT_ROADS = {0x707070, 0x707070, 0xA05A28, 0xA08A30, 0x8090A0, 0x506070};
    private static final int MARKED_ROAD = 0xC03030;
    private static final int MARKER = 0xE04020;
    private static final int POSITION = 0x2060E0;
    private static final int MAX_TILES = 256;

    private final TileCache cache;
    private final MapView view;
    private final Vector queue = new Vector();
    private MapListener listener;
    private boolean resumed;
    private int width;
    private int height;
    private int scrollX;
    private int scrollY;
    private int pressX;
    private int pressY;
    private Bounds drawn;

    // Drawing state, touched by the worker thread only.
    private final Fix center = new Fix();
    private boolean centered;
    private float viewKm;
    private Fix[] route;
    private Fix position;
    private float heading = Float.NaN;
    private Vector markers = new Vector();
    private boolean night;
    private final Segment segment = new Segment();
    private final double[] xy = new double[2];
    private final double[] screen = new double[2];

    /**
     * The render worker. The view opens at the source's centre and zoom; without a centre, at
     * the user's position.
     */
    public MapRenderer(TileCache cache, TileSource source, AppController ui) {
        super("map renderer");
        this.cache = cache;
        this.view = null;
        float zoom = source.getZoom();
        viewKm = zoom > 0 ? zoom : Theme.DEFAULT_ZOOM;
        Fix c = source.getCenter();
        if (c == null) {
            LocationProvider p = App.getInstance().getLocationProvider();
            if (p != null) {
                c = p.getLastPosition(App.getInstance().getMaxPositionAge());
            }
        }
        if (c != null && (c.x != 0 || c.y != 0)) {
            center.set(c);
            centered = true;
        }
    }

    /** A renderer that hands its tasks to the view's renderer. */
    public MapRenderer(MapView view) {
        super("map tasks");
        this.cache = null;
        this.view = view;
    }

    public synchronized void setListener(MapListener listener) {
        this.listener = listener;
    }

    /** Centres the map on a point. */
    public void centerOn(Fix point) {
        submit(new RenderTask(RenderTask.CENTER, point, 0, null, null));
    }

    /** Shows km kilometres over the view height. */
    public void setZoom(float km) {
        submit(new RenderTask(RenderTask.ZOOM, null, km, null, null));
    }

    /** Draws the route through the points; null removes it. */
    public void showRoute(Fix[] points) {
        submit(new RenderTask(RenderTask.ROUTE, null, 0, points, null));
    }

    /** Draws the user at a point with a heading in radians (NaN: unknown); null hides it. */
    public void showPosition(Fix point, float heading) {
        submit(new RenderTask(RenderTask.POSITION, point, heading, null, null));
    }

    /** Shows a MapMarker for each element; null removes them. */
    public void showMarkers(Vector items) {
        submit(new RenderTask(RenderTask.MARKERS, null, 0, null, items));
    }

    public void setNight(boolean night) {
        if (view != null) {
            view.setNight(night);
        }
        submit(new RenderTask(RenderTask.NIGHT, null, night ? 1 : 0, null, null));
    }

    private void submit(RenderTask task) {
        if (view != null) {
            view.enqueue(task);
        } else {
            enqueue(new RenderTask(task));
        }
    }

    public void enqueue(RenderTask task) {
        synchronized (this) {
            queue.addElement(task);
        }
        runOnce();
    }

    /** Drops the tasks not applied yet. */
    public synchronized void clearQueue() {
        queue.removeAllElements();
    }

    public void onSizeChanged(int w, int h) {
        synchronized (this) {
            width = w;
            height = h;
        }
        runOnce();
    }

    public void requestRedraw() {
        runOnce();
    }

    /** Lets the worker draw; it still draws only when asked. */
    public void resume() {
        synchronized (this) {
            resumed = true;
        }
        runOnce();
    }

    /** A failed pass leaves the worker running; the next request draws again. */
    protected boolean exceptionHandler(Throwable t) {
        return true;
    }

    /** Moves the map by pixels: a positive dx shows what lies further east. */
    public void scrollBy(int dx, int dy) {
        synchronized (this) {
            scrollX += dx;
            scrollY += dy;
        }
        runOnce();
    }

    /**
     * A pointer press or release. A release near its press (a tap) centres the map on that
     * pixel of the image last drawn.
     */
    public void handleInput(boolean pressed, int x, int y) {
        Bounds b;
        synchronized (this) {
            if (pressed) {
                pressX = x;
                pressY = y;
                return;
            }
            b = drawn;
        }
        if (b != null && Math.abs(x - pressX) < 8 && Math.abs(y - pressY) < 8) {
            Fix p = new Fix();
            b.toMap(x, y, p);
            centerOn(p);
        }
    }

    /** Shows a place: it is marked and the map centred on it. */
    public void handleEvent(ContactRecord place) {
        Fix p = place.getPosition();
        if (p == null || (p.x == 0 && p.y == 0)) {
            return;
        }
        Vector items = new Vector();
        items.addElement(new MapMarker(p));
        showMarkers(items);
        centerOn(p);
    }

    /** Asks again for the tiles that could not be had and draws the map again. */
    public void flush() {
        cache.retry();
        runOnce();
    }

    public boolean performTask() {
        int dx;
        int dy;
        int w;
        int h;
        MapListener l;
        synchronized (this) {
            if (!resumed) {
                return true;
            }
            for (int i = 0; i < queue.size(); i++) {
                apply((RenderTask) queue.elementAt(i));
            }
            queue.removeAllElements();
            dx = scrollX;
            dy = scrollY;
            scrollX = 0;
            scrollY = 0;
            w = width;
            h = height;
            l = listener;
        }
        if (w <= 0 || h <= 0) {
            return true;
        }
        if (!centered && position != null) {
            center.set(position);
            centered = true;
        }
        Bounds b = new Bounds(center.getLon(), center.getLat(), viewKm / h, w, h);
        if (dx != 0 || dy != 0) {
            b.toMap(w / 2.0 + dx, h / 2.0 + dy, center);
            b = new Bounds(center.getLon(), center.getLat(), viewKm / h, w, h);
        }
        Image image = Image.createImage(w, h);
        draw(image.getGraphics(), b);
        synchronized (this) {
            drawn = b;
        }
        if (l != null) {
            l.setContent(image, b, markers, dx, dy);
        }
        if (cache.hasWanted()) {
            loadTiles();
        }
        return true;
    }

    private void apply(RenderTask task) {
        switch (task.type) {
            case RenderTask.CENTER:
                center.set(task.point);
                centered = true;
                break;
            case RenderTask.ZOOM:
                if (task.value > 0) {
                    viewKm = task.value;
                }
                break;
            case RenderTask.ROUTE:
                route = task.points;
                break;
            case RenderTask.POSITION:
                position = task.point;
                heading = task.value;
                break;
            case RenderTask.MARKERS:
                markers = new Vector();
                if (task.items != null) {
                    for (int i = 0; i < task.items.size(); i++) {
                        markers.addElement(task.items.elementAt(i));
                    }
                }
                break;
            case RenderTask.NIGHT:
                night = task.value != 0;
                break;
        }
    }

    /** Fetches the wanted tiles on this thread; the next pass draws them. */
    private void loadTiles() {
        TileLoader loader = new TileLoader(null);
        try {
            loader.perform();
            runOnce();
        } catch (Exception e) {
            // the tiles are marked failed; the map is drawn without them
        } finally {
            loader.release();
        }
    }

    private void draw(Graphics g, Bounds b) {
        g.setColor(night ? 0x1E2830 : 0xF2EFE9);
        g.fillRect(0, 0, b.getWidth(), b.getHeight());
        drawRoads(g, b);
        drawRoute(g, b);
        for (int i = 0; i < markers.size(); i++) {
            MapMarker m = (MapMarker) markers.elementAt(i);
            b.toScreen(m.x / Fix.UNIT, m.y / Fix.UNIT, screen);
            int x = (int) screen[0];
            int y = (int) screen[1];
            g.setColor(MARKER);
            g.fillArc(x - 5, y - 14, 10, 10, 0, 360);
            g.fillTriangle(x - 4, y - 7, x + 4, y - 7, x, y);
            g.setColor(0);
            g.drawArc(x - 5, y - 14, 10, 10, 0, 360);
        }
        if (position != null) {
            drawPosition(g, b);
        }
    }

    private void drawRoads(Graphics g, Bounds b) {
        int level = viewKm <= 4 ? 2 : viewKm <= 20 ? 1 : 0;
        int tx0 = TileCache.tileOf((int) Math.floor(b.getLeft() * Fix.UNIT));
        int tx1 = TileCache.tileOf((int) Math.floor(b.getRight() * Fix.UNIT));
        int ty0 = TileCache.tileOf((int) Math.floor(b.getBottom() * Fix.UNIT));
        int ty1 = TileCache.tileOf((int) Math.floor(b.getTop() * Fix.UNIT));
        if ((tx1 - tx0 + 1) * (ty1 - ty0 + 1) > MAX_TILES) {
            return;
        }
        int[] colors = night ? NIGHT_ROADS : DAY_ROADS;
        for (int tx = tx0; tx <= tx1; tx++) {
            for (int ty = ty0; ty <= ty1; ty++) {
                MapData data = cache.getTile(tx, ty);
                IntList[][][] cells = data == null ? null : cache.getCells(tx, ty, level);
                if (cells == null) {
                    continue;
                }
                SegmentIndex index = data.getSegments();
                for (int layer = 0; layer < cells.length; layer++) {
                    for (int channel = 0; channel < 2; channel++) {
                        // minor roads first, so the main roads lie on top
                        for (int slot = 5; slot >= 0; slot--) {
                            IntList list = cells[layer][channel][slot];
                            if (list == null) {
                                continue;
                            }
                            g.setColor(channel == 1 ? MARKED_ROAD : colors[slot]);
                            boolean wide = slot >= 2 && slot <= 3;
                            for (int i = 0; i < list.size(); i++) {
                                index.load(list.get(i), segment);
                                drawSegment(g, b, wide);
                            }
                        }
                    }
                }
                if (level == 2) {
                    drawLabels(g, b, data, cache.getLabelGroups(tx, ty), cells);
                }
            }
        }
    }

    /**
     * Writes each street name once per tile, at the middle vertex of the first of its segments
     * that lies in the view.
     */
    private void drawLabels(Graphics g, Bounds b, MapData data, int[] groups, IntList[][][] cells) {
        if (groups == null) {
            return;
        }
        boolean[] done = new boolean[groups.length];
        SegmentIndex index = data.getSegments();
        g.setFont(Theme.font);
        g.setColor(night ? 0xE0E0E0 : 0x202020);
        for (int layer = 0; layer < cells.length; layer++) {
            for (int slot = 0; slot < 6; slot++) {
                IntList list = cells[layer][0][slot];
                for (int i = 0; list != null && i < list.size(); i++) {
                    index.load(list.get(i), segment);
                    int name = segment.getNameIndex();
                    if (name < 0 || name >= groups.length || done[groups[name]]) {
                        continue;
                    }
                    PointIterator it = segment.getPoints();
                    for (int v = 0; v <= segment.length / 2 && it.hasNext(); v++) {
                        it.next(xy);
                    }
                    b.toScreen(xy[0], xy[1], screen);
                    if (screen[0] >= 0 && screen[1] >= 0 && screen[0] < b.getWidth()
                            && screen[1] < b.getHeight()) {
                        done[groups[name]] = true;
                        g.drawString(data.getNames().get(name), (int) screen[0], (int) screen[1],
                                Graphics.BOTTOM | Graphics.HCENTER);
                    }
                }
            }
        }
    }

    private void drawSegment(Graphics g, Bounds b, boolean wide) {
        PointIterator it = segment.getPoints();
        boolean first = true;
        int px = 0;
        int py = 0;
        while (it.hasNext()) {
            it.next(xy);
            b.toScreen(xy[0], xy[1], screen);
            int x = (int) screen[0];
            int y = (int) screen[1];
            if (!first) {
                drawLine(g, px, py, x, y, wide ? 3 : 2);
            }
            first = false;
            px = x;
            py = y;
        }
    }

    /** A line of about the given width in pixels. */
    private static void drawLine(Graphics g, int x0, int y0, int x1, int y1, int width) {
        boolean steep = Math.abs(y1 - y0) > Math.abs(x1 - x0);
        for (int d = -(width / 2); d < width - width / 2; d++) {
            if (steep) {
                g.drawLine(x0 + d, y0, x1 + d, y1);
            } else {
                g.drawLine(x0, y0 + d, x1, y1 + d);
            }
        }
    }

    private void drawRoute(Graphics g, Bounds b) {
        Fix[] points = route;
        if (points == null) {
            return;
        }
        g.setColor(GradientSpec.ROUTE_COLORS[0]);
        int px = 0;
        int py = 0;
        for (int i = 0; i < points.length; i++) {
            b.toScreen(points[i], screen);
            int x = (int) screen[0];
            int y = (int) screen[1];
            if (i > 0) {
                drawLine(g, px, py, x, y, 4);
            }
            px = x;
            py = y;
        }
    }

    private void drawPosition(Graphics g, Bounds b) {
        b.toScreen(position, screen);
        int x = (int) screen[0];
        int y = (int) screen[1];
        g.setColor(POSITION);
        if (Float.isNaN(heading)) {
            g.fillArc(x - 6, y - 6, 12, 12, 0, 360);
            g.setColor(0xFFFFFF);
            g.drawArc(x - 6, y - 6, 12, 12, 0, 360);
            return;
        }
        double s = Math.sin(heading);
        double c = Math.cos(heading);
        // tip 12 px ahead, back corners 8 px behind and 7 px aside; heading is clockwise from north
        int tipX = x + (int) (12 * s);
        int tipY = y - (int) (12 * c);
        int lx = x + (int) (-8 * s - 7 * c);
        int ly = y - (int) (-8 * c + 7 * s);
        int rx = x + (int) (-8 * s + 7 * c);
        int ry = y - (int) (-8 * c - 7 * s);
        g.fillTriangle(tipX, tipY, lx, ly, rx, ry);
        g.setColor(0xFFFFFF);
        g.drawLine(tipX, tipY, lx, ly);
        g.drawLine(tipX, tipY, rx, ry);
    }
}
