package unnamed;

import java.io.IOException;

/**
 * A resource decoded from a stored image record on first load and then kept. The record's bytes
 * are dropped once decoded; its draw offsets stay.
 */
public abstract class CachedResource implements Picture {
    private Image2 source;
    private final int offsetX;
    private final int offsetY;
    private Object value;

    protected CachedResource(Image2 source) {
        this.source = source;
        this.offsetX = source.getOffsetX();
        this.offsetY = source.getOffsetY();
    }

    /**
     * Decodes the record on the first call and returns the same result afterwards. A record that
     * cannot be decoded throws IllegalArgumentException.
     */
    protected synchronized Object load() {
        if (value == null) {
            try {
                value = decode(source.getData());
            } catch (IOException e) {
                throw new IllegalArgumentException(e.toString());
            }
            source = null;
        }
        return value;
    }

    protected abstract Object decode(byte[] bytes) throws IOException;

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }
}
