package unnamed;

/**
 * The shared strings of a resource, looked up by index.
 */
public final class StringPool {
    private final String[] strings;

    public StringPool(String[] strings) {
        this.strings = strings;
    }

    public String getString(int index) {
        return strings[index];
    }
}
