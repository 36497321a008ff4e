/*
 * Keeps a titled list of text lines with one line selected and draws it over the map view. open
 * stores the lines, selects the first one and shows the overlay; move shifts the selection; close
 * hides it. Every field is read and written under the object lock, and paint copies them under
 * that lock before drawing.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A list of text lines laid over the map (for example the route instructions) with one line
 * selected. It is shown while open.
 */
public class MenuOverlay extends BaseOverlay {
    private String title = "";
    private String[] lines = new String[0];
    private int selected;
    private boolean open;

    public MenuOverlay() {
        setVisible(false);
    }

    public void open(String title, String[] lines) {
        synchronized (this) {
            this.title = title;
            this.lines = lines;
            selected = 0;
            open = true;
        }
        setVisible(true);
    }

    public synchronized boolean isOpen() {
        return open;
    }

    public void close() {
        synchronized (this) {
            open = false;
        }
        setVisible(false);
    }

    /** Moves the selection by delta lines, within the list. */
    public void move(int delta) {
        synchronized (this) {
            // Keeps the selection in range: with 5 lines, selected 4 and delta +3 gives min(4, 7)
            // = 4; with no lines the bound is -1 and max makes it 0.
            selected = Math.max(0, Math.min(lines.length - 1, selected + delta));
        }
        invalidate();
    }

    public synchronized int getSelected() {
        return selected;
    }

    void paint(Graphics g) {
        AbstractMapView view = getView();
        if (view == null) {
            return;
        }
        Font font = Theme.font;
        int lh = font.getHeight() + 2;
        int w = view.getWidth() - 16;
        // Counts the lines that fit below the top margin, minus the title row, and keeps at least
        // one: a height of 200 and lh 14 give 160 / 14 - 1 = 10.
        int rows = Math.max(1, (view.getHeight() - 40) / lh - 1);
        String t;
        String[] l;
        int sel;
        synchronized (this) {
            t = title;
            l = lines;
            sel = selected;
        }
        int first = Math.max(0, Math.min(sel - rows / 2, l.length - rows));
        int n = Math.min(rows, l.length - first);
        int y = 20;
        g.setFont(font);
        g.setColor(0xFFFFFF);
        g.fillRect(8, y, w, (n + 1) * lh + 4);
        g.setColor(0x404040);
        g.drawRect(8, y, w, (n + 1) * lh + 4);
        g.drawString(t, 12, y + 2, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < n; i++) {
            int ly = y + 2 + (i + 1) * lh;
            if (first + i == sel) {
                g.setColor(0xC8DCF0);
                g.fillRect(9, ly, w - 1, lh);
            }
            g.setColor(0x000000);
            g.drawString(l[first + i], 12, ly + 1, Graphics.TOP | Graphics.LEFT);
        }
    }
}
