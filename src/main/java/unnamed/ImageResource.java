/*
 * Wraps a cached resource as an LCDUI Image: the constructor calls load once and keeps its result
 * as the image, and decode turns raw bytes into an Image with Image.createImage.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

class ImageResource extends CachedResource {
    private final ImageSet owner;
    private final Image image;

    public ImageResource(ImageSet owner, Image2 source) {
        super(source);
        this.owner = owner;

        this.image = (Image)load();
    }

    @Override
    protected Object decode(byte[] bytes) throws IOException {
        return Image.createImage(
                new ByteArrayInputStream(bytes));
    }

    public Image getImage() {
        return image;
    }
}
