package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A map drawn on a host canvas, with day and night colours and overlays drawn over it. The host
 * calls draw and onSizeChanged; the view repaints the host when its content changes.
 */
public abstract class AbstractMapView {
    private static final int DAY_BACKGROUND = 0xF2EFE9;
    private static final int NIGHT_BACKGROUND = 0x1E2830;

    private final Vector overlays = new Vector();
    private volatile Canvas host;
    private volatile boolean night;
    private int width;
    private int height;

    /** Shows the map on a canvas; null takes it off and drops the image. */
    public void setHost(Canvas canvas) {
        host = canvas;
        if (canvas == null) {
            releaseImage();
        }
    }

    /** Drops the drawn image; the host shows the background until new content arrives. */
    protected void releaseImage() {
        onContentChanged();
    }

    void onSizeChanged(int w, int h) {
        width = w;
        height = h;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    abstract void paint(Graphics g);

    /** Draws the map and then the overlays in the order they were added. */
    public void draw(Graphics g) {
        paint(g);
        for (int i = 0; i < overlays.size(); i++) {
            ((BaseOverlay) overlays.elementAt(i)).draw(g);
        }
    }

    public void addOverlay(BaseOverlay overlay) {
        if (!overlays.contains(overlay)) {
            overlays.addElement(overlay);
        }
        overlay.setView(this);
    }

    int getBackgroundColor() {
        return night ? NIGHT_BACKGROUND : DAY_BACKGROUND;
    }

    public boolean isNight() {
        return night;
    }

    public void setNight(boolean night) {
        this.night = night;
    }

    /** Repaints the host canvas, if any. */
    void onContentChanged() {
        Canvas c = host;
        if (c != null) {
            c.repaint();
        }
    }

    /** A pointer press (pressed true) or release at a pixel of the view. */
    protected abstract void handleInput(boolean pressed, int x, int y);

    /** Asks for the map to be drawn again. */
    public abstract void requestRedraw();
}
