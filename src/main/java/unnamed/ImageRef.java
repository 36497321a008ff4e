package unnamed;

import java.io.IOException;

/**
 * An object that TypeRegistry can read and DataOutput can write: its tag, then its own fields.
 */
public interface ImageRef {
    /**
     * The four-character tag that names the object's class in the stream.
     */
    int getMagic();

    void readFrom(DataInput in) throws IOException, InstantiationException;

    void writeTo(DataOutput out) throws IOException;
}
