package unnamed;

/**
 * Average distance per second over the last window of seconds. Older samples drop out once the
 * newer ones fill the window.
 */
public class Averager {
    private final long windowMs;
    private final long[] durations = new long[64];
    private final double[] distances = new double[64];
    private int first;
    private int count;
    private long totalMs;
    private double totalDistance;

    public Averager(int windowSeconds) {
        windowMs = windowSeconds * 1000L;
    }

    public synchronized void add(long durationMs, double distance) {
        if (count == durations.length) {
            dropOldest();
        }
        int slot = (first + count) % durations.length;
        durations[slot] = durationMs;
        distances[slot] = distance;
        count++;
        totalMs += durationMs;
        totalDistance += distance;
        while (count > 1 && totalMs - durations[first] >= windowMs) {
            dropOldest();
        }
    }

    private void dropOldest() {
        totalMs -= durations[first];
        totalDistance -= distances[first];
        first = (first + 1) % durations.length;
        count--;
    }

    /**
     * 0 until some time has been added.
     */
    public synchronized float getAverage() {
        if (totalMs <= 0) {
            return 0.0F;
        }
        return (float) (totalDistance * 1000.0 / totalMs);
    }
}
