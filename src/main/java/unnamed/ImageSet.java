/*
 * Holds an image set and four sprite caches loaded from a PropertyMap, and draws composed sprites
 * from them. The low two flag bits pick the cache: 0 for the plain keys, 1 for ".night", 2 for
 * ".3d" and 3 for ".3d.night". Images are built lazily on first draw and kept. Every public method
 * locks the instance, so load and reset cannot interleave with drawing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ImageSet {
    /**
     * Source references not yet built; a slot is cleared once its ImageResource exists.
     */
    private Image2[] images;
    private int[] ids;
    private int[] mapping;
    private final ImageCache[] caches;
    /**
     * Built images, parallel to images and sized at load.
     */
    private ImageResource[] loaded;
    private int hash;

    public ImageSet() {
        this.caches = new ImageCache[4];
        for (int i = 0; i < this.caches.length; i++) {
            this.caches[i] = new ImageCache();
        }
    }


    public synchronized void reset() {
        this.loaded = null;
        this.images = null;
        this.ids = null;
        this.mapping = null;
        this.hash = 0;
        for (int i = 0; i < this.caches.length; i++) {
            this.caches[i].reset();
        }
    }

    /**
     * An empty store returns false and keeps the current contents; otherwise every field is
     * replaced.
     */
    public synchronized boolean load(PropertyMap store) {
        if (store.isEmpty()) {
            return false;
        } else {
            reset();
            ImageRef[] images = store.getArray("images");
            Image2[] images2 = new Image2[images.length];
            System.arraycopy(images, 0, images2, 0, images2.length);
            this.images = images2;

            this.caches[0].load(store, "");
            this.caches[1].load(store, ".night");
            this.caches[2].load(store, ".3d");
            this.caches[3].load(store, ".3d.night");

            this.ids = store.getIntArray("ids");
            this.mapping = store.getIntArray("map");
            this.hash = store.getInt("hash");
            this.loaded = new ImageResource[this.images.length];

            return true;
        }
    }

    /**
     * Linear search of ids, returning the value at the same position in mapping, or -1 when absent
     * or nothing is loaded.
     */
    public synchronized int mapId(int id) {
        if (this.ids != null) {
            for (int i = 0; i < this.ids.length; i++) {
                if (this.ids[i] == id) {
                    return this.mapping[i];
                }
            }
        }
        return -1;
    }

    private ImageResource loadImage(int n) {
        // Built on first use, after which the source reference is released, so each image is
        // constructed once per load.
        if (this.loaded[n] == null) {
            this.loaded[n] = new ImageResource(this, this.images[n]);
            this.images[n] = null;
        }
        return this.loaded[n];
    }

    private void drawSprites(Graphics g, int x, int y, SpriteList sprites) {
        int n = sprites.size();
        for (int i = 0; i < n; i++) {
            ImageResource image = loadImage(sprites.get(i));
            g.drawImage(image.getImage(), x + image.getOffsetX(), y + image.getOffsetY(), Graphics.TOP | Graphics.LEFT);
        }
    }

    public synchronized void draw(Graphics g, int x, int y, int spriteId, int flags) {
        // Nothing is drawn before load or after reset.
        if (this.ids != null) {
            ImageCache cache = this.caches[flags & 3];
            // Layers go background (0x8), an offset copy (0x10), the sprite, then shadow (0x4) on
            // top. For a sprite 40 wide and 30 high the copy sits 4 right and 3 up.
            if ((flags & 0x8) != 0) {
                drawSprites(g, x, y, cache.background);
            }
            if ((flags & 0x10) != 0) {
                drawSprites(g, x + (cache.sprites[spriteId].getWidth() / 10), y - (cache.sprites[spriteId].getHeight() / 10), cache.sprites[spriteId]);
            }
            drawSprites(g, x, y, cache.sprites[spriteId]);
            if ((flags & 0x4) != 0) {
                drawSprites(g, x, y, cache.shadow);
            }
        }
    }

    public synchronized SpriteList getSprite(int id, int flags) {
        if (this.ids != null) {
            // null when nothing is loaded.
            return this.caches[flags & 3].sprites[id];
        }
        return null;
    }

    public synchronized int getHash() {
        return this.hash;
    }
}
