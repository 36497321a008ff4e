/*
 * Paints the map screen's chrome in a white style: panels with a centered bottom logo, footers,
 * boxes and selectable rows drawn as nine-patches, plus fixed highlight, border, text and disabled
 * colours. Each of the two NinePatch objects is created on first use and reused for later rows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MapBackground extends Painter {
	private NinePatch plainPatch;
	private NinePatch activePatch;

	public void drawPanel(Graphics graphics, int panelWidth, int panelHeight, int extra,
			AppController loader) {
		graphics.setColor(0xFFFFFF);
		graphics.fillRect(0, 0, panelWidth, panelHeight);
		graphics.drawImage(loader.getImage(Images.PANEL_LOGO), panelWidth / 2, panelHeight,
				Graphics.BOTTOM | Graphics.HCENTER);
	}

	public void drawFooter(Graphics graphics, int panelWidth, int panelHeight, int extra,
			AppController loader) {
		graphics.setColor(0xFFFFFF);
		// The footer fill starts one and a half font lines below the top and leaves that band
		// unpainted; with a 16-pixel font it starts at y 24.
		graphics.fillRect(0, Theme.font.getHeight() * 3 / 2, panelWidth, panelHeight);
	}

	public void drawPatch(Graphics graphics, int y, int width, int height, boolean active,
			AppController loader) {

		// Active and plain rows each use their own lazily built patch, anchored top-left at x 0,
		// so every row spans from the left edge.
		if (active) {
			if (this.activePatch == null) {
				this.activePatch = new NinePatch(Images.PATCH_ACTIVE, loader);
			}
			this.activePatch.drawAnchored(graphics, 0, y, width, height, Graphics.TOP
					| Graphics.LEFT);
		} else {
			if (this.plainPatch == null) {
				this.plainPatch = new NinePatch(Images.PATCH_PLAIN, loader);
			}
			this.plainPatch.drawAnchored(graphics, 0, y, width, height, Graphics.TOP
					| Graphics.LEFT);
		}
	}

	public void drawBorderedBox(Graphics graphics, int x, int y, int width, int height) {
		graphics.setColor(0xFFFFFF);
		graphics.fillRect(x, y, width, height);
		graphics.setColor(0x000000);
		graphics.drawRect(x, y, width, height);
	}

	public void drawLineBox(Graphics graphics, int x, int y, int width, int height) {
		graphics.setColor(0xFFFFFF);
		graphics.fillRect(x, y, width, height);
		graphics.setColor(0x000000);
		graphics.drawLine(x, y + height - 1, x + width, y + height - 1);
	}

	public void fillBox(Graphics graphics, int x, int y, int width, int height) {
		graphics.setColor(0xFFFFFF);
		graphics.fillRect(x, y, width, height);
	}

	int getHighlightColor() {
		return 0xFF6000;
	}

	int getBorderColor() {
		return 0x000000;
	}

	int getTextColor() {
		return 0x000000;
	}

	int getDisabledColor() {
		return 0x999999;
	}
}
