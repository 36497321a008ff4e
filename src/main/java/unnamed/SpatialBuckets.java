package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A utility class that keeps a limited number of spatial entries
 * in buckets. <br>
 * Entries are divided into buckets by distance; lookups are chosen by speed.
 *
 */
public class SpatialBuckets {

    /**
     * The vectors for storing the entries.
     */
    private final Vector buckets[] = new Vector[3];
    /**
     * The capacities of the buckets in entries.
     */
    private static final int[] bucketCapacities = new int[]{
        3,
        3,
        2
    };
    /**
     * The speed thresholds of the buckets.
     */
    private static final float[] speedThresholds = new float[]{
        2.0f, 10.0f, 20.0f
    };

    /**
     * The distance thresholds of the buckets.
     */
    private static final int[] distanceThresholds = new int[]{
        5, 15, 30
    };

    /**
     * Creates the empty buckets.
     */
    SpatialBuckets() {
        // Index i ties a bucket to the capacity, speed threshold and distance threshold at the
        // same index.
        for (int i = 0; i < buckets.length; i++) {
            buckets[i] = new Vector();
        }
    }

    /**
     * Finds a bucket other than the one for the current speed that has a
     * match for the given position.
     * 
     * @param pos the current position.
     * @param currentSpeed the current speed.
     * @return the matching bucket, or an empty vector.
     */
    public Vector findCandidates(Fix pos, float currentSpeed) {
        // The bucket for the current speed is skipped. Slower buckets are searched first, nearest
        // downward, then faster ones upward. The matching bucket is returned itself, not a copy.
        // With no match, a new empty vector is returned.
        int speedIndex = speedBucketIndex(currentSpeed);
        for (int i = speedIndex - 1; i >= 0; i--) {
            if (containsMatch(bucketAt(i), pos)) {
                return bucketAt(i);
            }
        }
        for (int i = speedIndex + 1; i < buckets.length; i++) {
            if (containsMatch(bucketAt(i), pos)) {
                return bucketAt(i);
            }
        }
        return new Vector();
    }

    /**
     * Empties all buckets.
     */
    void clearBuckets() {
        for (int i = 0; i < buckets.length; i++) {
            // setSize(0) empties in place, so vectors returned earlier see the change.
            buckets[i].setSize(0);
        }
    }

    /**
     * Returns a match for the given position, or null.
     * 
     * @param pos Current position.
     * @param collection The collection to look in
     * @return a match for the given position; null if no match was found.
     */
    static SpatialEntry findMatching(Fix pos, Vector collection) {

        // The first match wins. Entries at the front, the most recently added, are checked first.
        Enumeration myEntries = collection.elements();

        while (myEntries.hasMoreElements()) {
            SpatialEntry myEntry = (SpatialEntry) myEntries.nextElement();
            if (myEntry.getBounds().contains(pos)) {
                return myEntry;
            }
            double myDist = GeoDistance.approxDistanceBetween(myEntry.getPosition(), pos);
            // 0.05 km is 50 m, measured with the flat approximation.
            if (myDist < 0.05) {
                return myEntry;
            }
        }
        return null;
    }

    /**
     * Returns true if the position is within the scaled radius around the entry.
     * 
     * @param pos the position to test
     * @param entry the center of the region.
     * @return whether the given position is within the region.
     */
    static boolean withinRadius(Fix pos, Fix entry, double spread, float scale) {
        Result region = new Result();
        // The region is sized from half of spread times scale.
        region.setCenter(entry, spread * scale / 2);
        return region.contains(pos);
    }

    /**
     * Gets the bucket for the given speed.
     * 
     * @param speed the current speed.
     * @return the bucket for the speed.
     */
    Vector bucketForSpeed(float speed) {
        return bucketAt(speedBucketIndex(speed));
    }

    /**
     * Read the bucket at the given index.
     * 
     * @param vectorIndex the bucket index.
     */
    private Vector bucketAt(int vectorIndex) {
        return buckets[vectorIndex];
    }

    /**
     * Checks a bucket for a match.
     * 
     * @param position
     * @param bucket list to consider.
     * @return True if there is a near match to the provided Position
     */
    public boolean containsMatch(Vector bucket, Fix position) {
        return null != findMatching(position, bucket);
    }

    /**
     * Adds an entry to the front of the bucket chosen by the key. <br>
     * Without a key, the minimum of the entry's bounds is used.
     *
     * @param entry the item to add to the bucket
     * @param key the key choosing the bucket
     */
    void addToBucket(SpatialEntry entry, BucketKey key) {
        if (key == null) {
            // Without a key, the minimum bound times 1000 is truncated to int and used for both
            // key fields. For example, 12.3456 becomes 12345.
            int distance = (int) (entry.getBounds().getMinimum() * 1000);
            // Use minimum distance as key
            key = new BucketKey(distance, distance);
        }

        int bucketIndex = bucketIndexFor(key);
        Vector list = bucketAt(bucketIndex);
        // The newest entry goes to the front. Beyond capacity, the oldest are cut from the end, so
        // bucket 2 keeps two entries.
        list.insertElementAt(entry, 0);
        if (list.size() > bucketCapacities[bucketIndex]) {
            list.setSize(bucketCapacities[bucketIndex]);
        }
    }

    /**
     * Finds the mean range of an entry.
     * @param entry the item
     * @return the mean range of this entry
     */
    private double meanRange(SpatialEntry entry) {
        // This averages the minimum and half the extent. With minimum 4 and extent 8, the result
        // is (4 + 4) / 2 = 4, which falls in bucket 0.
        return (entry.getBounds().getMinimum() + entry.getBounds().getExtent() * 0.5) / 2.0;
    }

    /**
     * Finds the distance bucket index for an entry.
     * 
     * @param entry the item
     * @return the distance bucket index for the given item.
     */
    private int bucketIndexOf(SpatialEntry entry) {
        double range = meanRange(entry);
        // This picks the first threshold not below the range. Ranges above 30 fall into the last
        // bucket.
        for (int i = 0; i < buckets.length; i++) {
            if (range <= distanceThresholds[i]) {
                return i;
            }
        }
        return buckets.length - 1;
    }

    /**
     * Finds the distance bucket index for a key.
     * 
     * @param key the key
     * @return the distance bucket index for the given key.
     */
    private int bucketIndexFor(BucketKey key) {

        // This picks the highest threshold not above millis/1000, using integer division. 12000
        // gives 12 and index 0; 20000 gives index 1. Below 5000 nothing matches, and the key falls
        // into bucket 0, the nearest.
        for (int i = distanceThresholds.length - 1; i >= 0; i--) {
            if (key.getMillis() / 1000 >= distanceThresholds[i]) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Gets the speed threshold for the bucket of the given entry.
     * @param entry the entry to analyze
     * @return the speed threshold of the given item
     */
    float thresholdOf(SpatialEntry entry) {
        return speedThresholds[bucketIndexOf(entry)];
    }

    /**
     * Gets all of the entries in this collection.
     * 
     * @return all locations of all buckets
     */
    Vector allEntries() {
        Vector items = new Vector();
        for (int i = 0; i < buckets.length; i++) {
            // Bucket 0 comes first, and within each bucket the newest entries come first.
            CollectionUtil.addAll(items, buckets[i]);
        }
        return items;
    }

    /**
     * Fast means speed >= 50.
     * @param speed the current speed
     * @return true if the speed is high.
     */
    static boolean isFast(float speed) {
        // The limit of 50 is independent of the thresholds and lies above maxSpeed.
        return speed >= 50;
    }

    /**
     * Returns the index of the first speed threshold not below the given speed.
     */
    private static int speedBucketIndex(float speed) {
        // For example, 5.0 gives 1 and exactly 2.0 gives 0. Any speed above 20 gives 2.
        for (int i = 0; i < speedThresholds.length; i++) {
            if (speed <= speedThresholds[i]) {
                return i;
            }
        }
        return speedThresholds.length - 1;
    }

    /**
     * Gets the bucket key for the given speed.
     * 
     * @param speed
     * @return the bucket key to use
     */
    public static BucketKey keyForSpeed(float speed) {
        int indexOfSpeed = speedBucketIndex(speed);

        // Speed 5 gives index 1 and 15000 in both fields. bucketIndexFor maps that key back to
        // index 1.
        int distanceThreshold = distanceThresholds[indexOfSpeed] * 1000;
        return new BucketKey(distanceThreshold, distanceThreshold);
    }

    /**
     * The map is empty if none of the buckets has an entry at all.
     * 
     * @return true if all buckets are empty
     */
    public boolean isEmpty() {
        for (int i = 0; i < buckets.length; i++) {
            if (buckets[i].size() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * The highest speed threshold.
     * 
     * @return Max speed.
     */
    public float maxSpeed() {
        return speedThresholds[speedThresholds.length - 1];
    }
}
