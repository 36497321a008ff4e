/*
 * All drawing calls and colour getters are abstract, so a concrete theme subclass decides every
 * shape and colour. The panel, footer and patch calls also receive the AppController, while the
 * box calls take only a rectangle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A visual theme: draws panel backgrounds, frames and boxes and supplies the text colours.
 */
public abstract class Painter {
    public abstract void drawPanel(Graphics graphics, int panelWidth, int panelHeight, int extra,
            AppController loader);

    public abstract void drawFooter(Graphics graphics, int panelWidth, int panelHeight, int extra,
            AppController loader);

    public abstract void drawPatch(Graphics graphics, int y, int width, int height, boolean active,
            AppController loader);

    public abstract void drawBorderedBox(Graphics graphics, int x, int y, int width, int height);

    public abstract void drawLineBox(Graphics graphics, int x, int y, int width, int height);

    public abstract void fillBox(Graphics graphics, int x, int y, int width, int height);

    /**
     * The colour getters are package-private, so only classes in this package can ask a theme for
     * its colours.
     */
    abstract int getHighlightColor();

    abstract int getBorderColor();

    abstract int getTextColor();

    abstract int getDisabledColor();
}
