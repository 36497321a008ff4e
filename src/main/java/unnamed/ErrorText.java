package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The canvas that hosts one BaseScreen at a time and turns device events into its hooks: keys
 * become application key codes (KeyNames) for onKeyPressed and onKeyRepeated, size changes go to
 * onSizeChanged, show and hide to onShow and onHide, and pointer presses, drags and releases to
 * onPointerPressed, onPointerDragged and onPointerReleased.
 */
public class ErrorText extends Canvas implements ViewSurface {
    private final Display display;
    private volatile BaseScreen screen;

    public ErrorText(Display display) {
        this.display = display;
    }

    /**
     * Hosts the given screen (null detaches the current one).
     */
    public void setScreen(BaseScreen next) {
        BaseScreen old = screen;
        if (old == next) {
            return;
        }
        if (old != null) {
            old.setDisplayable(null);
        }
        screen = next;
        if (next != null) {
            next.setDisplayable(this);
        }
    }

    public BaseScreen getScreen() {
        return screen;
    }

    /** Makes this canvas the current displayable. */
    public void show() {
        display.setCurrent(this);
    }

    public int getViewWidth() {
        return getWidth();
    }

    public int getViewHeight() {
        return getHeight();
    }

    protected void paint(Graphics g) {
        BaseScreen s = screen;
        if (s != null) {
            s.paint(g);
        }
    }

    protected void showNotify() {
        BaseScreen s = screen;
        if (s != null) {
            s.onSizeChanged(getWidth(), getHeight());
            s.onShow();
        }
    }

    protected void hideNotify() {
        BaseScreen s = screen;
        if (s != null) {
            s.onHide();
        }
    }

    protected void sizeChanged(int w, int h) {
        BaseScreen s = screen;
        if (s != null) {
            s.onSizeChanged(w, h);
            repaint();
        }
    }

    protected void keyPressed(int keyCode) {
        BaseScreen s = screen;
        int key = KeyNames.fromKeyCode(this, keyCode);
        if (s != null && key >= 0) {
            s.onKeyPressed(key);
        }
    }

    protected void keyRepeated(int keyCode) {
        BaseScreen s = screen;
        int key = KeyNames.fromKeyCode(this, keyCode);
        if (s != null && key >= 0) {
            s.onKeyRepeated(key);
        }
    }

    protected void pointerPressed(int x, int y) {
        BaseScreen s = screen;
        if (s != null) {
            s.onPointerPressed(x, y);
        }
    }

    protected void pointerDragged(int x, int y) {
        BaseScreen s = screen;
        if (s != null) {
            s.onPointerDragged(x, y);
        }
    }

    protected void pointerReleased(int x, int y) {
        BaseScreen s = screen;
        if (s != null) {
            s.onPointerReleased(x, y);
        }
    }
}
