package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Receives the images that a map renderer has drawn.
 */
public interface MapListener {
    /**
     * A new map image of the given viewport with its markers. dx and dy are the scroll, in
     * pixels, that the renderer had already applied when it drew the image.
     */
    void setContent(Image image, Bounds viewport, Vector markers, int dx, int dy);
}
