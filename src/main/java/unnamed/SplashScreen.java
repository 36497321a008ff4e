package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Start-up screen shown while the application loads. It paints a vertical gradient from the
 * background colour at the top to the gradient colour (hex "RRGGBB"; none gives a plain
 * background) at the bottom, the map info as caption, the version and a status message.
 */
public class SplashScreen extends Canvas {
    private final String mapInfo;
    private final String version;
    private final int bgColor;
    private final int captionColor;
    private final int labelColor;
    private final int messageColor;
    private final int gradientColor;
    private String message = "";

    public SplashScreen(String mapInfo, String version, int bgColor, int captionColor,
            int labelColor, int messageColor, String gradient) {
        this.mapInfo = mapInfo == null ? "" : mapInfo;
        this.version = version == null ? "" : version;
        this.bgColor = bgColor;
        this.captionColor = captionColor;
        this.labelColor = labelColor;
        this.messageColor = messageColor;
        this.gradientColor = gradient == null || gradient.trim().length() == 0
                ? bgColor : Integer.parseInt(gradient.trim(), 16);
        setFullScreenMode(true);
    }

    /** Shows the given status line and repaints. */
    public void showMessage(String message) {
        this.message = message == null ? "" : message;
        repaint();
        serviceRepaints();
    }

    protected void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        for (int y = 0; y < h; y++) {
            g.setColor(blend(bgColor, gradientColor, y, h));
            g.drawLine(0, y, w, y);
        }

        Font caption = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        Font small = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        int anchor = Graphics.HCENTER | Graphics.TOP;

        g.setFont(caption);
        g.setColor(captionColor);
        g.drawString(mapInfo, w / 2, h / 3 - caption.getHeight(), anchor);

        g.setFont(small);
        g.setColor(labelColor);
        g.drawString(version, w / 2, h / 3 + 2, anchor);

        g.setColor(messageColor);
        g.drawString(message, w / 2, h - 2 * small.getHeight(), anchor);
    }

    /** The colour at step y of n between two 0xRRGGBB colours. */
    private static int blend(int from, int to, int y, int n) {
        int color = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            int a = (from >> shift) & 0xFF;
            int b = (to >> shift) & 0xFF;
            color |= (a + (b - a) * y / n) << shift;
        }
        return color;
    }
}
