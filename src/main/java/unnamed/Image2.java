package unnamed;

import java.io.IOException;

/**
 * A stored sprite image: its encoded bytes (PNG) and the offset at which it is drawn. Stored
 * form: int x offset, int y offset, then the bytes with an int length.
 */
public class Image2 implements ImageRef {
    private static final int MAGIC = TypeRegistry.fourCc('I', 'M', 'G', '2');

    private int offsetX;
    private int offsetY;
    private byte[] data;

    public int getMagic() {
        return MAGIC;
    }

    public void readFrom(DataInput in) throws IOException {
        offsetX = in.readInt();
        offsetY = in.readInt();
        data = in.readBytes();
    }

    public void writeTo(DataOutput out) throws IOException {
        out.writeInt(offsetX);
        out.writeInt(offsetY);
        out.writeBytes(data);
    }

    public byte[] getData() {
        return data;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }
}
