package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A layer drawn over the map image. A hidden overlay is not drawn; invalidate has the view it is
 * shown on drawn again.
 */
public abstract class BaseOverlay {
    private boolean visible = true;
    private AbstractMapView view;

    void setView(AbstractMapView view) {
        this.view = view;
    }

    /** The view the overlay is shown on, or null. */
    protected AbstractMapView getView() {
        return view;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        invalidate();
    }

    public boolean isVisible() {
        return visible;
    }

    /** Marks the overlay as changed, so the view draws it again. */
    public void invalidate() {
        AbstractMapView v = view;
        if (v != null) {
            v.onContentChanged();
        }
    }

    /** Draws the overlay when it is visible. */
    void draw(Graphics g) {
        if (visible) {
            paint(g);
        }
    }

    abstract void paint(Graphics g);
}
