package unnamed;

/**
 * A cursor over the entries of a search-result block. It starts at the first entry; the
 * per-entry distance, sort keys and position come from the block's base fields.
 */
public abstract class RecordItem {
    private final Resource resource;
    private int index;

    public RecordItem(Resource resource) {
        this.resource = resource;
    }

    public int index() {
        return index;
    }

    public boolean hasMore() {
        return index < resource.count();
    }

    public void advance() {
        index++;
    }

    /** Distance of the entry from the search point in metres, negative when unknown. */
    public int getDistance() {
        return resource.getDistance(index);
    }

    public int getPrimary() {
        return resource.getPrimary(index);
    }

    public int getSecondary() {
        return resource.getSecondary(index);
    }

    public Fix getPosition() {
        return resource.getPosition(index);
    }

    /** The current entry as a place. */
    public abstract Contact getContact();

    /**
     * Tidies a text field: null gives "", and runs of white space become one space, trimmed.
     */
    public static String clean(String s) {
        if (s == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(s.length());
        boolean space = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c <= ' ') {
                space = sb.length() > 0;
            } else {
                if (space) {
                    sb.append(' ');
                    space = false;
                }
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
