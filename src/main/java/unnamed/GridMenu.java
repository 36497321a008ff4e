/*
 * Draws a full-screen menu of four tiles in a two-by-two grid above a soft-key bar and turns key
 * and pointer input into commands. menuCommands holds one command per tile followed by the two
 * soft-key commands, and activate passes the command at a position to the screen manager. Tiles
 * are numbered 2 * row + col, so 0 is top-left and 3 is bottom-right. selected, the highlighted
 * tile, is shared by painting, keys and pointer. layout must run before painting or hit testing,
 * since it sets originX, originY and gap.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GridMenu extends BaseScreen {
    /** Label string ids of the four tiles, in tile order. */
    private static final int[] labelIds = {304, 11, 639, 487};
    private static final Object[] icons = {Images.ICON_1, Images.ICON_2, Images.ICON_3, Images.ICON_4};

    private final AppController dialogs;
    private final Painter painter;

    private final Vector menuCommands;
    private final InfoBar infoBar;

    private final String[] labels;

    private int selected;
    /**
     * Top-left corner of the grid and the space between cells, set by layout from the screen size
     * and the cell image size.
     */
    private int originX;
    private int originY;
    private int gap;


    public GridMenu(AppController dialogs) {
        this.dialogs = dialogs;
        this.painter = Theme.current();

        menuCommands = new Vector();
        labels = new String[labelIds.length];
        for (int i = 0; i < labels.length; i++) {
            String label = Resources.getString(labelIds[i]).trim();
            labels[i] = label;
            // Tile commands take positions 0-3 of menuCommands, so activate(i) with a tile index
            // reaches the matching command.
            menuCommands.addElement(new Command(label, Command.ITEM, 0));
        }

        String lsk = Resources.getString(183).trim();
        String rsk = Resources.getString(131).trim();
        infoBar = new DualLabelBar(dialogs, lsk, rsk, false);
        // The left and right soft keys must be added after the four tiles, at positions 4 and 5,
        // which reset, onKeyPressed and handleSoftKey use.
        menuCommands.addElement(new Command(lsk, Command.HELP, 0));
        menuCommands.addElement(new Command(rsk, Command.EXIT, 0));
    }


    public void reset() {
        infoBar.setActive(false);
        addCommand(commandAt(4));
        addCommand(commandAt(5));
    }


    private Command commandAt(int index) {
        return (Command) menuCommands.elementAt(index);
    }


    public int indexOfCommand(Command command) {
        return menuCommands.indexOf(command);
    }


    public final Command open() {
        setFullScreen(true);
        return dialogs.showMenu(this);
    }


    private int gridTop() {
        // Top edge of the info bar, which is also the height of the grid area. It is clamped to 0
        // when the bar is taller than the screen.
        return Math.max(0, getHeight() - infoBar.height());
    }


    private int cellWidth() {
        return dialogs.getImage(Images.CELL).getWidth();
    }


    private int cellHeight() {
        return dialogs.getImage(Images.CELL).getHeight();
    }


    private void layout(int width, int height) {
        int areaHeight = height - infoBar.height();
        int cellsWidth = 2 * cellWidth();
        int cellsHeight = 2 * cellHeight();
        // The gap is 5/21 of the tighter spare space, at least 1. For a 240 by 320 screen, a
        // 20-pixel bar and 100-pixel cells, spare space is min(40, 100) = 40, so gap = 200 / 21 =
        // 9. The grid is then centred at originX = (240 - 209) / 2 = 15 and originY = (300 - 209)
        // / 2 = 45.
        gap = Math.max(Math.min(width - cellsWidth, areaHeight - cellsHeight) * 5 / 21, 1);

        originX = (width - (cellsWidth + gap)) / 2;
        originY = (areaHeight - (cellsHeight + gap)) / 2;

        infoBar.setWidth(width);
    }


    protected void onShow() {
        layout(getWidth(), getHeight());
        super.onShow();
    }


    protected void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        layout(width, height);
    }


    protected void paint(Graphics g) {
        int width = getWidth();
        int height = gridTop();

        paintGrid(g, width, height);
        painter.fillBox(g, 0, height, width, infoBar.height());
        infoBar.paint(g, height, width);
    }


    private void paintGrid(Graphics g, int width, int height) {
        painter.drawPanel(g, width, height, 0, dialogs);
        paintLabels(g);
    }


    private void paintLabels(Graphics g) {
        int cellW = cellWidth();
        int cellH = cellHeight();
        // The label band covers the bottom 7/20 of each cell; a 100-pixel cell gives a 35-pixel
        // band, and the text box is inset 2 pixels on each side. One font is requested for all
        // four labels, with width 7/8 of a cell and height of the band less 2.
        int labelH = 7 * cellH / 20;
        Font font = AppController.createFont(7 * cellW / 8, labelH - 2, labels);

        g.setFont(font);
        Image cell = dialogs.getImage(Images.CELL);
        Image cellSel = dialogs.getImage(Images.CELL_SELECTED);

        for (int col = 0; col < 2; col++) {
            for (int row = 0; row < 2; row++) {
                int index = 2 * row + col;
                boolean active = index == selected;
                int x = originX + col * (gap + cellW);
                int y = originY + row * (gap + cellH);

                g.drawImage(active ? cellSel : cell, x, y, 0);
                drawCentered(g, labels[index], x + 2, y + cellH - labelH + 2, cellW - 4, labelH - 4);
                g.drawImage(dialogs.getImage(icons[index]),
                        x + IconOffsets.X_OFFSETS[index],
                        y + IconOffsets.Y_OFFSETS[index], 0);
            }
        }
    }


    private void drawCentered(Graphics g, String label, int x, int y, int w, int h) {
        int fontH = g.getFont().getHeight();
        g.setColor(painter.getTextColor());
        g.drawString(label, x + w / 2, y + (h - fontH) / 2, Graphics.HCENTER | Graphics.TOP);
    }


    protected void onKeyPressed(int key) {
        dialogs.closeOverlays();

        // The previous and next cases wrap by masking with count - 1, which only works while count
        // is a power of two.
        int count = 4;

        switch (key) {
            // Key values 1, 3, 7 and 9 select and at once activate tiles 0 to 3.
            case 1:
                selected = 0;
                activate(0);
                break;

            case 3:
                selected = 1;
                activate(1);
                break;

            case 7:
                selected = 2;
                activate(2);
                break;

            case 9:
                selected = 3;
                activate(3);
                break;

            case KeyNames.UP:
            case KeyNames.DOWN:
                // Flipping bit 2 swaps rows within a column, so tile 1 becomes 3. Flipping bit 1
                // below swaps columns within a row. Only the grid area is repainted.
                selected ^= 2;
                repaintRegion(0, 0, getWidth(), gridTop());
                break;

            case KeyNames.LEFT:
            case KeyNames.RIGHT:
                selected ^= 1;
                repaintRegion(0, 0, getWidth(), gridTop());
                break;

            case KeyNames.FIRE:
            case 19:
                activate(selected);
                break;

            case 17:
                // Steps back one tile with wrap-around: from 0, (0 + 3) & 3 = 3.
                selected = (selected + count - 1) & count - 1;
                repaintRegion(0, 0, getWidth(), gridTop());
                break;

            case 18:
                selected = (selected + 1) & count - 1;
                repaintRegion(0, 0, getWidth(), gridTop());
                break;

            case KeyNames.RIGHT_SOFT:
            case KeyNames.CLEAR:
                activate(5);
                break;

            case KeyNames.LEFT_SOFT:
                activate(4);
                break;
        }
    }


    private void activate(int index) {
        dialogs.getScreenManager().handle(commandAt(index), this);
    }


    protected void onPointerPressed(int x, int y) {
        dialogs.closeOverlays();

        // Presses over the bar go to the soft keys. Above it they select a tile without activating
        // it.
        if (y >= gridTop()) {
            handleSoftKey(x);
        } else {
            onPointerDragged(x, y);
        }
    }


    protected void onPointerDragged(int x, int y) {
        int index = cellAt(x, y);

        if (index != -1) {
            showDisplayable();

            int prev = selected;
            selected = index;

            if (prev != index) {
                repaintRegion(0, 0, getWidth(), gridTop());
            }
        }
    }


    protected void onPointerReleased(int x, int y) {
        // A release activates the tile under the pointer, which may differ from the tile first
        // pressed.
        int index = cellAt(x, y);

        if (index != -1) {
            activate(index);
        }
    }


    /**
     * Returns -1 for points left of or above the grid, beyond two columns or rows, or inside a
     * gap. With originX 15, gap 9 and 100-pixel cells, x = 130 gives offset 115, column 115 / 109
     * = 1 and remainder 6 < 100, which is a hit. x = 120 gives remainder 105, which is in the gap.
     */
    private int cellAt(int x, int y) {
        if (x < originX || y < originY) {
            return -1;
        }

        x -= originX;
        y -= originY;

        int cellW = cellWidth();
        int cellH = cellHeight();
        int cellGapX = gap + cellW;
        int cellGapY = gap + cellH;
        int col = x / cellGapX;
        int row = y / cellGapY;

        if (col >= 2 || row >= 2) {
            return -1;
        }

        if (x % cellGapX >= cellW || y % cellGapY >= cellH) {
            return -1;
        }

        return 2 * row + col;
    }


    private void handleSoftKey(int x) {
        // The left soft key activates position 4 and the right one position 5; a press on neither
        // does nothing.
        if (!infoBar.isLeftKey(x)) {
            if (infoBar.isRightKey(x)) {
                showDisplayable();
                activate(5);
            }
        } else {
            showDisplayable();
            activate(4);
        }
    }


    public void setSelected(int index) {
        // Out-of-range indices fall back to tile 0, which keeps selected within tile positions 0-3
        // of menuCommands.
        if (index < 0 || 3 < index) {
            index = 0;
        }

        this.selected = index;
    }
}
