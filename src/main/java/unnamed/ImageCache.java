package unnamed;

import java.util.Vector;

/**
 * The sprites of one ImageSet variant (day or night, 2D or 3D), read from the keys
 * "background", "shadow" and "sprites" plus the variant suffix. Background and shadow hold one
 * sprite each; "sprites" holds the sprites of ids 0, 1, ... one after another (see SpriteList).
 * A missing key gives empty sprites.
 */
class ImageCache {
    SpriteList background;
    SpriteList shadow;
    SpriteList[] sprites;

    ImageCache() {
        reset();
    }

    void reset() {
        background = new SpriteList();
        shadow = new SpriteList();
        sprites = new SpriteList[0];
    }

    void load(PropertyMap store, String suffix) {
        background = single(store.getIntArray("background" + suffix));
        shadow = single(store.getIntArray("shadow" + suffix));
        int[] data = store.getIntArray("sprites" + suffix);
        Vector list = new Vector();
        for (int offset = 0; data != null && offset < data.length; ) {
            SpriteList sprite = new SpriteList(data, offset);
            list.addElement(sprite);
            offset += sprite.length();
        }
        sprites = new SpriteList[list.size()];
        list.copyInto(sprites);
    }

    private static SpriteList single(int[] data) {
        return data == null ? new SpriteList() : new SpriteList(data, 0);
    }
}
