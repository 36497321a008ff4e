package unnamed;

/**
 * A composite sprite: its size and the indexes of the images drawn for it, in drawing order.
 * It is read from an int array at an offset as width, height, image count, then the indexes.
 */
public class SpriteList {
    private final int width;
    private final int height;
    private final int[] indexes;

    /** An empty sprite. */
    public SpriteList() {
        this(new int[3], 0);
    }

    public SpriteList(int[] data, int offset) {
        width = data[offset];
        height = data[offset + 1];
        indexes = new int[data[offset + 2]];
        System.arraycopy(data, offset + 3, indexes, 0, indexes.length);
    }

    /** Number of ints this sprite takes in its array. */
    int length() {
        return 3 + indexes.length;
    }

    public int size() {
        return indexes.length;
    }

    public int get(int i) {
        return indexes[i];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
