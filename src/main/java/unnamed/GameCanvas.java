package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas of the navigation screens. It paints the theme background, the info bar
 * at the top and the two soft key labels at the bottom. While active, keys go to the command
 * listener as application key codes (KeyNames), a pointer on a soft key label as that soft key,
 * and other pointer events to the added pointer listeners.
 */
public class GameCanvas extends Canvas {
    private final AppController ui;
    private final DualLabelBar softKeys;
    private final Vector listeners = new Vector();
    private volatile Painter painter = Theme.current();
    private volatile InfoBar infoBar;
    private volatile AbstractMapView mapView;
    private volatile ScreenCommandListener commandListener;
    private volatile boolean active;

    public GameCanvas(AppController ui, String leftLabel, String rightLabel) {
        this.ui = ui;
        this.softKeys = new DualLabelBar(ui, leftLabel, rightLabel, false);
        setFullScreenMode(true);
    }

    /** Sets the bar drawn at the top. */
    public void setInfoBar(InfoBar infoBar) {
        this.infoBar = infoBar;
        repaint();
    }

    /** Sets the theme (for example day or night) used to paint the background. */
    public void setPainter(Painter painter) {
        this.painter = painter;
        repaint();
    }

    /** Sets the map drawn between the background and the bars; null shows no map. */
    public void setMapView(AbstractMapView view) {
        AbstractMapView old = mapView;
        if (old != null) {
            old.setHost(null);
        }
        mapView = view;
        if (view != null) {
            view.setHost(this);
        }
        repaint();
    }

    public void addListener(PointerListener listener) {
        listeners.addElement(listener);
    }

    /** Sets the receiver of key events; null stops forwarding them. */
    public void setCommandListener(ScreenCommandListener listener) {
        this.commandListener = listener;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void refresh() {
        repaint();
    }

    protected void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        painter.drawPanel(g, w, h, 0, ui);
        AbstractMapView view = mapView;
        if (view != null) {
            if (view.getWidth() != w || view.getHeight() != h) {
                view.onSizeChanged(w, h);
            }
            view.draw(g);
        }
        InfoBar bar = infoBar;
        if (bar != null) {
            bar.setWidth(w);
            bar.paint(g, 0, w);
        }
        softKeys.setWidth(w);
        softKeys.paint(g, h - softKeys.height(), w);
    }

    protected void keyPressed(int keyCode) {
        int key = KeyNames.fromKeyCode(this, keyCode);
        if (key >= 0) {
            sendKey(key);
        }
    }

    private void sendKey(int key) {
        ScreenCommandListener listener = commandListener;
        if (active && listener != null) {
            listener.handleKey(key);
        }
    }

    private boolean onSoftKey(int x, int y) {
        if (y < getHeight() - softKeys.height()) {
            return false;
        }
        if (softKeys.isLeftKey(x)) {
            sendKey(KeyNames.LEFT_SOFT);
        } else if (softKeys.isRightKey(x)) {
            sendKey(KeyNames.RIGHT_SOFT);
        }
        return true;
    }

    protected void pointerPressed(int x, int y) {
        if (active && !onSoftKey(x, y)) {
            for (int i = 0; i < listeners.size(); i++) {
                ((PointerListener) listeners.elementAt(i)).onPointerDown(x, y);
            }
        }
    }

    protected void pointerDragged(int x, int y) {
        if (active) {
            for (int i = 0; i < listeners.size(); i++) {
                ((PointerListener) listeners.elementAt(i)).onPointerDrag(x, y);
            }
        }
    }

    protected void pointerReleased(int x, int y) {
        if (active) {
            for (int i = 0; i < listeners.size(); i++) {
                ((PointerListener) listeners.elementAt(i)).onPointerUp(x, y);
            }
        }
    }
}
