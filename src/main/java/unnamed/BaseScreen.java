/*
 * Screen logic kept apart from the canvas that shows it. Subclasses implement paint and the on*
 * callbacks. The screen itself remembers its commands, title and full-screen flag, and pushes them
 * onto whichever ErrorText canvas setDisplayable attaches. Every forwarding method reads the
 * volatile displayable field once into a local, so the null check and the call always act on the
 * same object even if another thread detaches it in between. With nothing attached, the methods
 * fall back to fixed answers or cached sizes, so a screen can be set up before it is shown.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen {
    private int width;
    private int height;
    /**
     * Every command added so far, in order and with duplicates kept, so that all of them can be
     * moved from an old canvas to a new one.
     */
    private final Vector commands = new Vector();
    private volatile boolean fullScreen;
    private volatile String title;
    private volatile ErrorText displayable;

    protected void onKeyPressed(int key) {
    }

    protected void onKeyRepeated(int key) {
    }

    protected abstract void paint(Graphics g);

    protected void onPointerPressed(int x, int y) {
    }

    protected void onPointerReleased(int x, int y) {
    }

    protected void onPointerDragged(int x, int y) {
    }

    protected void onSizeChanged(int width, int height) {
    }

    protected void onShow() {
    }

    protected void onHide() {
    }

    /**
     * Detaching removes all stored commands from the old canvas and calls onHide, even if that
     * canvas was not visible. The new canvas gets the commands, title and full-screen mode. Only
     * if it is already shown do onSizeChanged, onShow and a repaint fire, in that order, so the
     * first paint sees the right size. Passing null also clears the old canvas title.
     */
    public void setDisplayable(ErrorText d) {
        Displayable oldDisplayable = displayable;
        if (oldDisplayable != null) {
            Enumeration cmdEnum = commands.elements();
            while (cmdEnum.hasMoreElements()) {
                oldDisplayable.removeCommand((Command) cmdEnum.nextElement());
            }
            onHide();
        }
        displayable = d;
        if (d != null) {
            Enumeration cmdEnum = commands.elements();
            while (cmdEnum.hasMoreElements()) {
                d.addCommand((Command) cmdEnum.nextElement());
            }
            d.setTitle(title);
            d.setFullScreenMode(fullScreen);
            if (d.isShown()) {
                onSizeChanged(d.getViewWidth(), d.getViewHeight());
                onShow();
                d.repaint();
            }
        } else if (oldDisplayable != null) {
            oldDisplayable.setTitle(null);
        }
    }

    /**
     * Refreshes the cached width from the attached canvas. With none attached it returns the last
     * width seen, or 0 if no canvas was ever attached.
     */
    public int getWidth() {
        ViewSurface d = displayable;
        if (d != null) {
            width = d.getViewWidth();
        }
        return width;
    }

    public int getHeight() {
        ViewSurface d = displayable;
        if (d != null) {
            height = d.getViewHeight();
        }
        return height;
    }

    public void repaintRegion(int x1, int y1, int x2, int y2) {
        Canvas d = displayable;
        if (d != null) {
            d.repaint(x1, y1, x2, y2);
        }
    }

    public void repaint() {
        Canvas d = displayable;
        if (d != null) {
            d.repaint();
        }
    }

    public boolean isDoubleBuffered() {
        Canvas d = displayable;
        if (d != null) {
            return d.isDoubleBuffered();
        }
        return true;
    }

    public void showDisplayable() {
        ErrorText d = displayable;
        if (d != null) {
            d.show();
        }
    }

    public void addCommand(Command cmd) {
        commands.addElement(cmd);
        Displayable d = displayable;
        if (d != null) {
            d.addCommand(cmd);
        }
    }

    public void setFullScreen(boolean enabled) {
        fullScreen = enabled;
        ErrorText d = displayable;
        if (d != null) {
            d.setFullScreenMode(enabled);
        }
    }

    public boolean hasPointerEvents() {
        ViewSurface d = displayable;
        if (d != null) {
            return d.hasPointerEvents();
        }
        return false;
    }

    public void serviceRepaints() {
        Canvas d = displayable;
        if (d != null) {
            d.serviceRepaints();
        }
    }

    public boolean isShown() {
        Displayable d = displayable;
        if (d != null) {
            return d.isShown();
        }
        return false;
    }
}
