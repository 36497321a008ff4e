package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A one-line bar drawn across a screen. It shows a title on the left and, on the right, the
 * status text (or, without one, the last message) and the zoom and scale when they are set. An
 * active bar is drawn in the theme's highlight colour.
 */
public class InfoBar {
    private static final int PAD = 2;

    private boolean active;
    private int width;
    private String title = "";
    private String message = "";
    private String status = "";
    private int zoom;
    private int scale;

    public void setActive(boolean active) {
        this.active = active;
    }

    public int height() {
        return Theme.font.getHeight() + 2 * PAD;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    /** This plain bar has no soft key labels, so no x lies on one. */
    public boolean isLeftKey(int x) {
        return false;
    }

    public boolean isRightKey(int x) {
        return false;
    }

    public void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    public void setMessage(String message) {
        this.message = message == null ? "" : message;
    }

    public void setStatus(String status) {
        this.status = status == null ? "" : status;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    /** Clears the message and the status; the title stays. */
    public void clear() {
        message = "";
        status = "";
    }

    /** The text shown on the right: the status, or the message when there is no status. */
    public String getText() {
        return status.length() > 0 ? status : message;
    }

    public void paint(Graphics g, int y, int width) {
        paintBackground(g, y, width);
        StringBuffer right = new StringBuffer(getText());
        if (zoom != 0) {
            right.append(" x").append(zoom);
        }
        if (scale != 0) {
            right.append(' ').append(scale);
        }
        paintTexts(g, y, width, title, right.toString().trim());
    }

    /** Fills the bar in the theme colour for its state and sets the font. */
    protected void paintBackground(Graphics g, int y, int width) {
        Painter painter = Theme.current();
        if (active) {
            g.setColor(painter.getHighlightColor());
            g.fillRect(0, y, width, height());
        } else {
            painter.fillBox(g, 0, y, width, height());
        }
        g.setColor(painter.getBorderColor());
        g.drawLine(0, y, width, y);
        g.setFont(Theme.font);
    }

    /**
     * Draws one text at the left and one at the right edge of the bar; when both do not fit, the
     * right text is drawn whole (from the left edge when it is wider than the bar) and the left one
     * is cut short.
     */
    protected void paintTexts(Graphics g, int y, int width, String left, String right) {
        g.setColor(Theme.current().getTextColor());
        int room = width - 3 * PAD - Theme.font.stringWidth(right);
        while (left.length() > 0 && Theme.font.stringWidth(left) > room) {
            left = left.substring(0, left.length() - 1);
        }
        g.drawString(left, PAD, y + PAD, Graphics.TOP | Graphics.LEFT);
        g.drawString(right, Math.max(width - PAD, PAD + Theme.font.stringWidth(right)), y + PAD,
                Graphics.TOP | Graphics.RIGHT);
    }

    /** Width taken by a label with its padding. */
    protected static int labelWidth(String label) {
        Font font = Theme.font;
        return font.stringWidth(label) + 4 * PAD;
    }
}
