/*
 * Maps int tags to classes and builds tagged objects from a stream. readObject reads the tag,
 * looks up the registered class, creates an instance with its no-argument constructor, then has
 * the object read its own fields. The constructor fills the table once from a prototype of each
 * type, and the registry is created lazily as a synchronized singleton.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Knows the class behind each object tag and reads tagged objects: an int tag (0 for null), then
 * the fields that the object's readFrom reads.
 */
public final class TypeRegistry {
    private static TypeRegistry instance;

    /**
     * Keys are Integer tags from getMagic, and values are the prototype's Class; a later prototype
     * with the same tag replaces the earlier one.
     */
    private final Hashtable types = new Hashtable();

    private TypeRegistry() {
        register(new PropertyMap());
        register(new ObjectListRecord());
        register(new PirgResource());
        register(new CompressedTable());
        register(new Image2());
    }

    public static synchronized TypeRegistry getInstance() {
        if (instance == null) {
            instance = new TypeRegistry();
        }
        return instance;
    }

    /**
     * Packs the four chars big-endian with c0 in the top byte, so 'A','B','C','D' give 0x41424344.
     */
    public static int fourCc(char c0, char c1, char c2, char c3) {
        return (c0 << 24) | (c1 << 16) | (c2 << 8) | c3;
    }

    private void register(ImageRef prototype) {
        types.put(new Integer(prototype.getMagic()), prototype.getClass());
    }

    /**
     * An unknown tag throws InstantiationException.
     */
    public ImageRef readObject(DataInput in) throws IOException, InstantiationException {
        int tag = in.readInt();
        if (tag == 0) {
            return null;
        }
        Class type = (Class) types.get(new Integer(tag));
        if (type == null) {
            throw new InstantiationException(Integer.toHexString(tag));
        }
        ImageRef object;
        try {
            // newInstance needs an accessible no-argument constructor; an IllegalAccessException
            // is rethrown as InstantiationException with its message.
            object = (ImageRef) type.newInstance();
        } catch (IllegalAccessException e) {
            throw new InstantiationException(e.getMessage());
        }
        object.readFrom(in);
        return object;
    }
}
