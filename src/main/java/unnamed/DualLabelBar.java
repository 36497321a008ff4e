package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A soft key bar: the left and right soft key labels at the two ends of the bar. A pointer on
 * either label (or in the outer third of the bar on that side) counts as that soft key.
 */
public class DualLabelBar extends InfoBar {
    private final String leftLabel;
    private final String rightLabel;

    public DualLabelBar(AppController controller, String leftLabel, String rightLabel,
            boolean active) {
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
        setActive(active);
    }

    public boolean isLeftKey(int x) {
        return x >= 0 && x < Math.max(labelWidth(leftLabel), getWidth() / 3);
    }

    public boolean isRightKey(int x) {
        return x < getWidth() && x >= getWidth() - Math.max(labelWidth(rightLabel), getWidth() / 3);
    }

    public void paint(Graphics g, int y, int width) {
        paintBackground(g, y, width);
        paintTexts(g, y, width, leftLabel, rightLabel);
    }
}
