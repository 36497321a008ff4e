/*
 * Draws a stretchable frame from a nine-patch image: a one-pixel border in which black marker runs
 * on the top and left edges mark the stretchable middle, and runs on the bottom and right edges
 * mark the content area. load reads those borders once, optionally after mirroring the image
 * horizontally, and fills the segment fields that every getter and drawFrame use. drawAnchored
 * shifts the position for the anchor, and drawFrame draws fixed corners and tiles the middle
 * sections across the extra size.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class NinePatch {
	private final Object source;
	private final AppController loader;
	private int width;
	private int height;
	private int minWidth;
	private int minHeight;
	private int leftWidth;
	private int middleWidth;
	private int rightWidth;
	private int topHeight;
	private int middleHeight;
	private int bottomHeight;
	private int contentX;
	private int contentY;
	private int contentWidthInset;
	private int contentHeightInset;
	private boolean loaded;
	private boolean mirrored;
	/**
	 * The mirrored copy is kept here because it is created once rather than fetched from the
	 * loader.
	 */
	private Image mirroredImage;

	public NinePatch(Object source, AppController loader) {
		this.source = source;
		this.loader = loader;
	}

	public NinePatch(Object source, AppController loader, boolean mirrored) {
		this.source = source;
		this.loader = loader;
		this.mirrored = mirrored;
	}

	private Image load() {
		if (!this.loaded) {
			Image image;

			if (!this.mirrored) {
				image = this.loader.getImage(this.source);
			} else {
				Image src = this.loader.getImage(this.source);
				image = Image.createImage(src, 0, 0, src.getWidth(), src.getHeight(),
						Sprite.TRANS_MIRROR);
				this.mirroredImage = image;
			}

			this.width = image.getWidth();
			this.height = image.getHeight();
			// The sizes exclude the two border pixels; an image with no pixels inside the border
			// in either direction is rejected.
			int rowWidth = this.width - 2;
			int colHeight = this.height - 2;
			int maxLen = Math.max(rowWidth, colHeight);
			if (maxLen <= 0) {
				throw new IllegalArgumentException();
			}
			int[] pixels = new int[maxLen];
			int[] segments = new int[3];

			// The top border row, without its corners, yields the left, stretchable middle and
			// right widths.
			image.getRGB(pixels, 0, rowWidth, 1, 0, rowWidth, 1);
			measureSegments(pixels, rowWidth, segments);
			this.leftWidth = segments[0];
			this.middleWidth = segments[1];
			this.rightWidth = segments[2];

			// Mirroring moves the left-edge markers to the right column, so the columns read for
			// the vertical stretch and the content markers are swapped.
			if (!this.mirrored) {
				image.getRGB(pixels, 0, 1, 0, 1, 1, colHeight);
			} else {
				image.getRGB(pixels, 0, 1, this.width - 1, 1, 1, colHeight);
			}

			measureSegments(pixels, colHeight, segments);
			this.topHeight = segments[0];
			this.middleHeight = segments[1];
			this.bottomHeight = segments[2];
			this.minWidth = this.leftWidth + this.rightWidth;
			this.minHeight = this.topHeight + this.bottomHeight;
			// In the bottom row, the part before the marker run gives contentX, and the parts
			// before and after it give the total horizontal inset.
			image.getRGB(pixels, 0, rowWidth, 1, this.height - 1, rowWidth, 1);
			measureSegments(pixels, rowWidth, segments);
			this.contentX = segments[0];
			this.contentWidthInset = segments[0] + segments[2];

			if (!this.mirrored) {
				image.getRGB(pixels, 0, 1, this.width - 1, 1, 1, colHeight);
			} else {
				image.getRGB(pixels, 0, 1, 0, 1, 1, colHeight);
			}

			measureSegments(pixels, colHeight, segments);
			this.contentY = segments[0];
			this.contentHeightInset = segments[0] + segments[2];
			this.loaded = true;
			return image;
		} else {
			return this.mirrored ? this.mirroredImage : this.loader.getImage(this.source);
		}
	}

	private static boolean isMarkerPixel(int color) {
		return (color & 0xFF000000) != 0 && (color & 0xFFFFFF) == 0;
	}

	private static void measureSegments(int[] pixels, int length, int[] out) {
		// Splits length into before, inside and after the first marker run; with length 10 and
		// markers at 3 to 5, out becomes 3, 3, 4.
		int end = length;
		for (int i = 1; i < length - 1; i++) {
			if (isMarkerPixel(pixels[i])) {
				end = i;
				break;
			}
		}
		out[0] = end;
		for (int i = end; i < length - 1; i++) {
			if (!isMarkerPixel(pixels[i])) {
				end = i - out[0];
				break;
			}
		}
		out[1] = end;
		out[2] = length - out[1] - out[0];

		// With no marker pixel, out[0] and out[1] both equal length and the tail goes negative, so
		// the exception lists the three parts and the length.
		if (out[2] < 0) {
			throw new IllegalArgumentException(
					new StringBuffer().append(out[0]).append("|").append(out[1]).append("|")
							.append(out[2]).append("!=").append(length).toString());
		}
	}

	public int getContentX() {
		this.load();
		return this.contentX;
	}

	public int getContentY() {
		this.load();
		return this.contentY;
	}

	/**
	 * The inner size is the outer size minus both content insets, floored at zero.
	 */
	public int getInnerWidth(int outerWidth) {
		this.load();
		return Math.max(outerWidth - this.contentWidthInset, 0);
	}

	public int getInnerHeight(int outerHeight) {
		this.load();
		return Math.max(outerHeight - this.contentHeightInset, 0);
	}

	public int getMinWidth() {
		this.load();
		return this.minWidth;
	}

	public int getMinHeight() {
		this.load();
		return this.minHeight;
	}

	public int fitWidth(int contentWidth) {
		this.load();
		// The outer width needed around the content, never below the two fixed edges.
		return Math.max(this.contentWidthInset + contentWidth, this.minWidth);
	}

	public int fitHeight(int contentHeight) {
		this.load();
		return Math.max(this.contentHeightInset + contentHeight, this.minHeight);
	}

	public void drawAnchored(Graphics graphics, int x, int y, int width, int height, int anchor) {
		// Sizes smaller than the fixed edges cannot be drawn and are rejected before anchoring;
		// these getters also trigger load.
		if (width < this.getMinWidth()) {
			throw new IllegalArgumentException();
		}
		if (height < this.getMinHeight()) {
			throw new IllegalArgumentException();
		}

		// The anchor flags move the top-left corner; HCENTER with width 40 at x 100 draws from x
		// 80.
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= width / 2;
		}
		if ((anchor & Graphics.RIGHT) != 0) {
			x -= width;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= height / 2;
		}
		if ((anchor & Graphics.BOTTOM) != 0) {
			y -= height;
		}

		this.drawFrame(graphics, x, y, width, height);
	}

	private void drawFrame(Graphics graphics, int x, int y, int width, int height) {
		Image image = this.load();

		// The extra sizes are the stretched space, which the source middle is tiled across rather
		// than scaled, so dx2 and dy2 place the right and bottom edges after it. Source
		// coordinates start at 1 to skip the marker border.
		int extraWidth = Math.max(width - this.minWidth, 0);
		int extraHeight = Math.max(height - this.minHeight, 0);
		int x0 = 1; // first segment x
		int y0 = 1; // first segment y
		int x1 = x0 + this.leftWidth;
		int x2 = x1 + this.middleWidth;
		int dx0 = x;
		int dx1 = dx0 + this.leftWidth;
		int dx2 = dx1 + extraWidth;

		int dy0 = y;
		int dy1 = dy0 + this.topHeight;
		int dy2 = dy1 + extraHeight;

		graphics.drawRegion(image, x0, y0, this.leftWidth, this.topHeight, 0, dx0, dy0, 0);
		this.drawHorizontalTiles(graphics, image, x1, y0, this.middleWidth, this.topHeight,
				extraWidth, dx1, dy0);
		graphics.drawRegion(image, x2, y0, this.rightWidth, this.topHeight, 0, dx2, dy0, 0);

		y0 = y0 + this.topHeight;
		this.drawVerticalTiles(graphics, image, x0, y0, this.leftWidth, this.middleHeight,
				extraHeight, dx0, dy1);
		this.drawGridTiles(graphics, image, x1, y0, this.middleWidth, this.middleHeight,
				extraWidth, extraHeight, dx1, dy1);
		this.drawVerticalTiles(graphics, image, x2, y0, this.rightWidth, this.middleHeight,
				extraHeight, dx2, dy1);

		y0 = y0 + this.middleHeight;
		graphics.drawRegion(image, x0, y0, this.leftWidth, this.bottomHeight, 0, dx0, dy2, 0);
		this.drawHorizontalTiles(graphics, image, x1, y0, this.middleWidth, this.bottomHeight,
				extraWidth, dx1, dy2);
		graphics.drawRegion(image, x2, y0, this.rightWidth, this.bottomHeight, 0, dx2, dy2, 0);
	}

	private void drawVerticalTiles(Graphics graphics, Image image, int srcX, int srcY, int srcW,
			int srcH, int length, int dstX, int dstY) {
		// Full copies of the strip are drawn, then a clipped piece; length 25 with srcH 10 draws
		// two tiles and a 5-pixel piece.
		int count = length / srcH;
		int y = dstY;

		for (int i = 0; i < count; i++) {
			graphics.drawRegion(image, srcX, srcY, srcW, srcH, 0, dstX, y, 0);
			y = y + srcH;
		}

		int remainder = length % srcH;

		if (remainder != 0) {
			graphics.drawRegion(image, srcX, srcY, srcW, remainder, 0, dstX, y, 0);
		}
	}

	private void drawHorizontalTiles(Graphics graphics, Image image, int srcX, int srcY, int srcW,
			int srcH, int length, int dstX, int dstY) {
		int count = length / srcW;
		int x = dstX;

		for (int i = 0; i < count; i++) {
			graphics.drawRegion(image, srcX, srcY, srcW, srcH, 0, x, dstY, 0);
			x = x + srcW;
		}

		int remainder = length % srcW;

		if (remainder != 0) {
			graphics.drawRegion(image, srcX, srcY, remainder, srcH, 0, x, dstY, 0);
		}
	}

	private void drawGridTiles(Graphics graphics, Image image, int srcX, int srcY, int srcW,
			int srcH, int totalWidth, int totalHeight, int dstX, int dstY) {
		// Each column of full tiles ends with a partial row, a partial last column follows, and
		// one corner piece fills in when both remainders are non-zero.
		int countX = totalWidth / srcW;
		int countY = totalHeight / srcH;
		int remainderX = totalWidth % srcW;
		int remainderY = totalHeight % srcH;
		int remX = dstX + countX * srcW;
		int remY = dstY + countY * srcH;

		for (int i = 0; i < countX; i++) {
			int destX = dstX + i * srcW;

			for (int j = 0; j < countY; j++) {
				int destY = dstY + j * srcH;
				graphics.drawRegion(image, srcX, srcY, srcW, srcH, 0, destX, destY, 0);
			}

			if (remainderY != 0) {
				graphics.drawRegion(image, srcX, srcY, srcW, remainderY, 0, destX, remY, 0);
			}
		}

		if (remainderX != 0) {
			for (int j = 0; j < countY; j++) {
				int destY = dstY + j * srcH;
				graphics.drawRegion(image, srcX, srcY, remainderX, srcH, 0, remX, destY, 0);
			}

			if (remainderY != 0) {
				graphics.drawRegion(image, srcX, srcY, remainderX, remainderY, 0, remX, remY, 0);
			}
		}
	}
}
