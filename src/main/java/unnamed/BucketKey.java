package unnamed;

/**
 * The key of a spatial bucket: a distance range in metres.
 */
public class BucketKey {
    private final int low;
    private final int high;

    public BucketKey(int low, int high) {
        this.low = low;
        this.high = high;
    }

    /** The lower end of the range, in metres. */
    public int getMillis() {
        return low;
    }
}
