package unnamed;

/**
 * Converts between doubles and their raw IEEE 754 bit patterns, for storing them as longs.
 */
public final class DoubleBits {
    private DoubleBits() {
    }

    public static long toBits(double value) {
        return Double.doubleToLongBits(value);
    }

    public static double toDouble(long bits) {
        return Double.longBitsToDouble(bits);
    }
}
