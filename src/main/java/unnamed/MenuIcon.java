package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A menu icon: an image given at once, or an image key that the controller loads when the icon is
 * first drawn.
 */
public class MenuIcon {
    private final AppController owner;
    private final Object key;
    private Image image;

    public MenuIcon(AppController owner, Object key) {
        this.owner = owner;
        this.key = key;
    }

    public MenuIcon(Image image) {
        this.owner = null;
        this.key = null;
        this.image = image;
    }

    public synchronized Image getImage() {
        if (image == null && owner != null) {
            image = owner.getImage(key);
        }
        return image;
    }

    /**
     * The image width, or 0 when there is no image.
     */
    public int size() {
        Image img = getImage();
        return img != null ? img.getWidth() : 0;
    }
}
