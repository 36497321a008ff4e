package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The zoom the user sets away from the automatic zoom, with "+" and "-" buttons at the right
 * edge of the map. Each step in halves (or out doubles) the range the automatic zoom shows. The
 * zoom is active while steps are taken; cancel returns to the automatic zoom.
 */
public class ZoomState extends BaseOverlay implements PointerListener {
    private static final int BUTTON = 26;

    private MapRenderer renderer;
    private StatusDisplay display;
    private float baseKm = Theme.DEFAULT_ZOOM;
    private int steps;

    /** The renderer given the zoom and the display told the steps. */
    public synchronized void attach(MapRenderer renderer, StatusDisplay display) {
        this.renderer = renderer;
        this.display = display;
    }

    /** Sets the range of the automatic zoom in km. */
    public void setBase(float km) {
        synchronized (this) {
            baseKm = km;
        }
        apply(false);
    }

    public synchronized boolean isActive() {
        return steps != 0;
    }

    /** The range shown, in km. */
    public synchronized float getKm() {
        float km = baseKm;
        for (int i = 0; i < steps; i++) {
            km /= 2;
        }
        for (int i = 0; i > steps; i--) {
            km *= 2;
        }
        return km;
    }

    public void zoomIn() {
        synchronized (this) {
            steps++;
        }
        apply(true);
    }

    public void zoomOut() {
        synchronized (this) {
            steps--;
        }
        apply(true);
    }

    /** Returns to the automatic zoom; notify tells the display. */
    public void cancel(boolean notify) {
        synchronized (this) {
            steps = 0;
        }
        apply(notify);
    }

    private void apply(boolean notify) {
        MapRenderer r;
        StatusDisplay d;
        int s;
        synchronized (this) {
            r = renderer;
            d = display;
            s = steps;
        }
        if (r != null) {
            r.setZoom(getKm());
        }
        if (notify && d != null) {
            d.onZoomChanged(s);
        }
    }

    /** 0 when (x, y) is on no button, 1 on "+" and -1 on "-". */
    public int buttonAt(int x, int y) {
        AbstractMapView view = getView();
        if (view == null || !isVisible() || x < view.getWidth() - BUTTON - 4) {
            return 0;
        }
        int top = view.getHeight() / 2 - BUTTON - 4;
        if (y >= top && y < top + BUTTON) {
            return 1;
        }
        if (y >= top + BUTTON + 8 && y < top + 2 * BUTTON + 8) {
            return -1;
        }
        return 0;
    }

    public void onPointerDown(int x, int y) {
        int b = buttonAt(x, y);
        if (b > 0) {
            zoomIn();
        } else if (b < 0) {
            zoomOut();
        }
    }

    public void onPointerDrag(int x, int y) {
    }

    public void onPointerUp(int x, int y) {
    }

    void paint(Graphics g) {
        AbstractMapView view = getView();
        if (view == null) {
            return;
        }
        int x = view.getWidth() - BUTTON - 4;
        int top = view.getHeight() / 2 - BUTTON - 4;
        for (int i = 0; i < 2; i++) {
            int y = top + i * (BUTTON + 8);
            g.setColor(0xFFFFFF);
            g.fillRect(x, y, BUTTON, BUTTON);
            g.setColor(0x404040);
            g.drawRect(x, y, BUTTON, BUTTON);
            int cx = x + BUTTON / 2;
            int cy = y + BUTTON / 2;
            g.fillRect(cx - 7, cy - 1, 15, 3);
            if (i == 0) {
                g.fillRect(cx - 1, cy - 7, 3, 15);
            }
        }
    }
}
