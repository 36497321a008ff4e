package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A box at the bottom of the map with a text (for example a dialog line) and the user's speed.
 * A new speed is shown from the next flush; refresh draws the box again.
 */
public class TrafficInfo extends BaseOverlay {
    private float pendingSpeed = Float.NaN;
    private float speed = Float.NaN;
    private String text = "";

    public synchronized void setSpeed(float kmh) {
        pendingSpeed = kmh;
    }

    public void flush() {
        synchronized (this) {
            speed = pendingSpeed;
        }
        invalidate();
    }

    public synchronized void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public void refresh() {
        invalidate();
    }

    void paint(Graphics g) {
        AbstractMapView view = getView();
        if (view == null) {
            return;
        }
        String left;
        String right;
        synchronized (this) {
            left = text;
            right = Float.isNaN(speed) ? "" : (int) (speed + 0.5f) + " km/h";
        }
        if (left.length() == 0 && right.length() == 0) {
            return;
        }
        Font font = Theme.font;
        int h = font.getHeight() + 4;
        int y = view.getHeight() - 2 * h;
        g.setColor(0x000000);
        g.fillRect(0, y, view.getWidth(), h);
        g.setFont(font);
        g.setColor(0xFFFFFF);
        g.drawString(left, 2, y + 2, Graphics.TOP | Graphics.LEFT);
        g.drawString(right, view.getWidth() - 2, y + 2, Graphics.TOP | Graphics.RIGHT);
    }
}
