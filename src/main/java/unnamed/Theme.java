package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The application's look: the current painter, the text font and the default map zoom.
 */
public final class Theme {
    /** Font of panel and bar texts. */
    public static final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
            Font.SIZE_SMALL);

    /** Default static map zoom, in kilometres shown over the screen height. */
    public static final float DEFAULT_ZOOM = 2.0f;

    private static final Painter painter = new MapBackground();

    /** The night look: the day painter with a dark panel. */
    private static final Painter nightPainter = new MapBackground() {
        public void drawPanel(Graphics graphics, int panelWidth, int panelHeight, int extra,
                AppController loader) {
            graphics.setColor(0x202830);
            graphics.fillRect(0, 0, panelWidth, panelHeight);
        }
    };

    private Theme() {
    }

    public static Painter current() {
        return painter;
    }

    public static Painter night() {
        return nightPainter;
    }
}
