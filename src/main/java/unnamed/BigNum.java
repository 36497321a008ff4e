/*
 * Keeps numbers in sign-magnitude form and does the arithmetic on raw word arrays in private
 * static helpers, wrapping each result in a new instance whose private constructor strips leading
 * zero words and turns an empty magnitude into sign 0. Signed operations come down to magnitude
 * comparisons, additions and subtractions. modPow reduces the base first, then uses Montgomery
 * multiplication for odd moduli and plain square-and-multiply with a long-division remainder for
 * even ones. toByteArray turns a value back into two's complement bytes.
 */
package unnamed;

/**
 * An immutable integer of any size, with the arithmetic RSA needs. Values
 * are a sign and a magnitude of 32-bit words, least significant first.
 * Remainders take the sign of the dividend; mod() is never negative.
 */
public class BigNum {
    /**
     * Masks a word to its unsigned value as a long, so carries and comparisons see 0..2^32-1 and
     * not negative ints.
     */
    private static final long MASK = 0xFFFFFFFFL;

    private final int signum;
    /**
     * Stripped of leading zero words, so an empty array is zero and arrays of different lengths
     * are ordered by length alone.
     */
    private final int[] mag;

    /**
     * Reads magnitude as an unsigned big-endian number with the given sign
     * (-1, 0 or 1).
     */
    public BigNum(int signum, byte[] magnitude) {
        if (signum < -1 || signum > 1) {
            throw new NumberFormatException("bad signum");
        }
        // Four bytes per word, rounded up, so a 5-byte magnitude takes two words; byte i from the
        // end goes into word i/4 at bit (i%4)*8, so the last byte lands lowest.
        int n = (magnitude.length + 3) / 4;
        int[] m = new int[n];
        for (int i = 0; i < magnitude.length; i++) {
            int b = magnitude[magnitude.length - 1 - i] & 0xFF;
            m[i / 4] |= b << ((i % 4) * 8);
        }
        // Leading zero bytes give zero top words, which strip removes; an all-zero magnitude
        // becomes empty and its sign is forced to 0 below.
        this.mag = strip(m);
        if (mag.length > 0 && signum == 0) {
            throw new NumberFormatException("signum 0 with a non-zero magnitude");
        }
        this.signum = mag.length == 0 ? 0 : signum;
    }

    private BigNum(int signum, int[] mag) {
        this.mag = strip(mag);
        this.signum = this.mag.length == 0 ? 0 : signum;
    }

    /**
     * The number of bits of the smallest two's complement form, without the
     * sign bit.
     */
    public int bitLength() {
        int len = magBitLength(mag);
        if (signum < 0) {
            // -2^k needs one bit less than 2^k.
            boolean pow2 = (mag[mag.length - 1] & (mag[mag.length - 1] - 1)) == 0;
            for (int i = 0; pow2 && i < mag.length - 1; i++) {
                pow2 = mag[i] == 0;
            }
            if (pow2) {
                len--;
            }
        }
        return len;
    }

    public BigNum add(BigNum o) {
        if (o.signum == 0) {
            return this;
        }
        if (signum == 0) {
            return o;
        }
        if (signum == o.signum) {
            return new BigNum(signum, addMag(mag, o.mag));
        }
        // With mixed signs the smaller magnitude is taken from the larger and the result takes the
        // larger one's sign; equal magnitudes give zero.
        int c = compareMag(mag, o.mag);
        if (c == 0) {
            return new BigNum(0, new int[0]);
        }
        return c > 0 ? new BigNum(signum, subMag(mag, o.mag))
                : new BigNum(o.signum, subMag(o.mag, mag));
    }

    public BigNum subtract(BigNum o) {
        return add(new BigNum(-o.signum, o.mag));
    }

    public BigNum multiply(BigNum o) {
        if (signum == 0 || o.signum == 0) {
            return new BigNum(0, new int[0]);
        }
        return new BigNum(signum * o.signum, mulMag(mag, o.mag));
    }

    /** this - (this / d) * d, with the sign of this. */
    public BigNum remainder(BigNum d) {
        if (d.signum == 0) {
            throw new ArithmeticException("division by zero");
        }
        // Only the divisor's magnitude is used: -7 remainder 3 and -7 remainder -3 both give -1.
        return new BigNum(signum, modMag(mag, d.mag));
    }

    /** The remainder of this by a positive m, in 0 .. m-1. */
    public BigNum mod(BigNum m) {
        if (m.signum <= 0) {
            throw new ArithmeticException("modulus not positive");
        }
        BigNum r = remainder(m);
        // A negative remainder is lifted by one modulus: -7 mod 3 is -1 + 3 = 2.
        return r.signum < 0 ? r.add(m) : r;
    }

    /** this to the power exp (not negative), modulo a positive m. */
    public BigNum modPow(BigNum exp, BigNum m) {
        if (m.signum <= 0) {
            throw new ArithmeticException("modulus not positive");
        }
        if (exp.signum < 0) {
            throw new ArithmeticException("negative exponent");
        }
        // Anything modulo 1 is 0, whatever the exponent.
        if (m.mag.length == 1 && m.mag[0] == 1) {
            return new BigNum(0, new int[0]);
        }
        // Reducing the base first meets montMul's precondition that its inputs lie below m.
        int[] base = mod(m).mag;
        // Montgomery reduction needs an inverse of m modulo 2^32, which exists only for odd m, and
        // the lowest word decides that.
        int[] result = (m.mag[0] & 1) != 0 ? montPow(base, exp.mag, m.mag)
                : plainPow(base, exp.mag, m.mag);
        return new BigNum(1, result);
    }

    /** The two's complement, big-endian, in the fewest bytes that keep the sign. */
    public byte[] toByteArray() {
        // One byte more than bitLength/8 leaves room for the sign bit: 255 has bitLength 8 and
        // gives 00 FF, 127 has 7 and gives 7F.
        int n = bitLength() / 8 + 1;
        byte[] out = new byte[n];
        for (int i = 0; i < n; i++) {
            int w = i / 4;
            int b = w < mag.length ? (mag[w] >>> ((i % 4) * 8)) & 0xFF : 0;
            out[n - 1 - i] = (byte) b;
        }
        // A negative value is its magnitude's two's complement: every byte is inverted and 1 is
        // added from the low end, so -128 gives 80.
        if (signum < 0) {
            int carry = 1;
            for (int i = n - 1; i >= 0; i--) {
                int v = (~out[i] & 0xFF) + carry;
                out[i] = (byte) v;
                carry = v >>> 8;
            }
        }
        return out;
    }

    /**
     * Returns m itself when nothing is stripped, so a stored magnitude may be the very array a
     * caller passed in.
     */
    private static int[] strip(int[] m) {
        int n = m.length;
        while (n > 0 && m[n - 1] == 0) {
            n--;
        }
        if (n == m.length) {
            return m;
        }
        int[] r = new int[n];
        System.arraycopy(m, 0, r, 0, n);
        return r;
    }

    /**
     * Counts the top word's bits by shifting right until zero; an unstripped array with a zero top
     * word still covers every lower word.
     */
    private static int magBitLength(int[] m) {
        if (m.length == 0) {
            return 0;
        }
        int top = m[m.length - 1];
        int bits = 0;
        while (top != 0) {
            bits++;
            top >>>= 1;
        }
        return (m.length - 1) * 32 + bits;
    }

    private static int compareMag(int[] a, int[] b) {
        // Stripping lets callers pass padded arrays, such as modMag's remainder of b.length+1
        // words.
        a = strip(a);
        b = strip(b);
        if (a.length != b.length) {
            return a.length > b.length ? 1 : -1;
        }
        for (int i = a.length - 1; i >= 0; i--) {
            long x = a[i] & MASK;
            long y = b[i] & MASK;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    private static int[] addMag(int[] a, int[] b) {
        if (a.length < b.length) {
            int[] t = a;
            a = b;
            b = t;
        }
        // One extra word holds the final carry; a zero there is stripped by the constructor.
        int[] r = new int[a.length + 1];
        long carry = 0;
        for (int i = 0; i < a.length; i++) {
            long s = (a[i] & MASK) + (i < b.length ? b[i] & MASK : 0) + carry;
            r[i] = (int) s;
            carry = s >>> 32;
        }
        r[a.length] = (int) carry;
        return r;
    }

    /** a - b for a >= b. */
    private static int[] subMag(int[] a, int[] b) {
        int[] r = new int[a.length];
        long borrow = 0;
        for (int i = 0; i < a.length; i++) {
            long s = (a[i] & MASK) - (i < b.length ? b[i] & MASK : 0) - borrow;
            r[i] = (int) s;
            // A negative s means the word borrowed 2^32; the cast keeps its wrapped low word.
            borrow = s < 0 ? 1 : 0;
        }
        return r;
    }

    private static int[] mulMag(int[] a, int[] b) {
        // An a-word times a b-word number fits in a.length + b.length words; each inner sum is at
        // most 2^64-1, and the unsigned shift reads its carry correctly even when the long's sign
        // bit is set.
        int[] r = new int[a.length + b.length];
        for (int i = 0; i < a.length; i++) {
            long ai = a[i] & MASK;
            long carry = 0;
            for (int j = 0; j < b.length; j++) {
                long s = ai * (b[j] & MASK) + (r[i + j] & MASK) + carry;
                r[i + j] = (int) s;
                carry = s >>> 32;
            }
            r[i + b.length] = (int) carry;
        }
        return r;
    }

    /** a mod b by shifting in one bit of a at a time. */
    private static int[] modMag(int[] a, int[] b) {
        b = strip(b);
        if (compareMag(a, b) < 0) {
            return strip(a);
        }
        // The remainder is below b before each shift, so after doubling it is below 2b and fits in
        // one word more than b, and one subtraction brings it back under b; for 13 mod 5 the bits
        // 1, 1, 0, 1 give 1, 3, 6-5=1, 3.
        int[] r = new int[b.length + 1];
        for (int i = magBitLength(a) - 1; i >= 0; i--) {
            int in = (a[i >>> 5] >>> (i & 31)) & 1;
            for (int k = r.length - 1; k > 0; k--) {
                r[k] = (r[k] << 1) | (r[k - 1] >>> 31);
            }
            r[0] = (r[0] << 1) | in;
            if (compareMag(r, b) >= 0) {
                long borrow = 0;
                for (int k = 0; k < r.length; k++) {
                    long s = (r[k] & MASK) - (k < b.length ? b[k] & MASK : 0) - borrow;
                    r[k] = (int) s;
                    borrow = s < 0 ? 1 : 0;
                }
            }
        }
        return strip(r);
    }

    /** Square and multiply with a remainder after each step, for even moduli. */
    private static int[] plainPow(int[] base, int[] exp, int[] m) {
        // The first squaring of 1 changes nothing; for exponent 5 (binary 101) r goes 1, b, b^2,
        // b^4, b^5.
        int[] r = new int[] {1};
        for (int i = magBitLength(exp) - 1; i >= 0; i--) {
            r = modMag(mulMag(r, r), m);
            if (((exp[i >>> 5] >>> (i & 31)) & 1) != 0) {
                r = modMag(mulMag(r, base), m);
            }
        }
        return r;
    }

    /** Square and multiply in Montgomery form, for odd moduli. */
    private static int[] montPow(int[] base, int[] exp, int[] m) {
        int n = m.length;
        // mInv = -m^-1 mod 2^32 by Newton's iteration; m[0] * m[0] = 1 mod 8 starts it.
        int inv = m[0];
        // Each step doubles the correct low bits, 3 to 6, 12, 24, 48, so five steps cover all 32;
        // int overflow supplies the mod 2^32.
        for (int k = 0; k < 5; k++) {
            inv *= 2 - m[0] * inv;
        }
        int mInv = -inv;
        // Placing the base n words up multiplies it by R = 2^(32n), so x is the base in Montgomery
        // form, base * R mod m.
        int[] shifted = new int[n + base.length];
        System.arraycopy(base, 0, shifted, n, base.length);
        int[] x = pad(modMag(shifted, m), n);
        // R mod m is 1 in Montgomery form, the start value of the product.
        int[] rWords = new int[n + 1];
        rWords[n] = 1;
        int[] r = pad(modMag(rWords, m), n);
        for (int i = magBitLength(exp) - 1; i >= 0; i--) {
            r = montMul(r, r, m, mInv);
            if (((exp[i >>> 5] >>> (i & 31)) & 1) != 0) {
                r = montMul(r, x, m, mInv);
            }
        }
        // A last Montgomery product with a plain 1 divides by R and leaves the ordinary result.
        int[] one = new int[n];
        one[0] = 1;
        return strip(montMul(r, one, m, mInv));
    }

    private static int[] pad(int[] a, int n) {
        int[] r = new int[n];
        System.arraycopy(a, 0, r, 0, Math.min(a.length, n));
        return r;
    }

    /** a * b / 2^(32n) mod m, for a, b below m. */
    private static int[] montMul(int[] a, int[] b, int[] m, int mInv) {
        int n = m.length;
        // The two words above n hold the sum's overflow before each one-word shift right.
        int[] t = new int[n + 2];
        for (int i = 0; i < n; i++) {
            long ai = a[i] & MASK;
            long c = 0;
            for (int j = 0; j < n; j++) {
                long s = (t[j] & MASK) + ai * (b[j] & MASK) + c;
                t[j] = (int) s;
                c = s >>> 32;
            }
            long s = (t[n] & MASK) + c;
            t[n] = (int) s;
            t[n + 1] = (int) (s >>> 32);
            // u makes t + u*m end in a zero word: the int product wraps mod 2^32, and t[0] times
            // -m^-1 times m cancels t[0].
            long u = (t[0] * mInv) & MASK;
            s = (t[0] & MASK) + u * (m[0] & MASK);
            c = s >>> 32;
            // Adding u*m while writing each word one place lower divides t by 2^32 exactly,
            // because the dropped low word is zero.
            for (int j = 1; j < n; j++) {
                s = (t[j] & MASK) + u * (m[j] & MASK) + c;
                t[j - 1] = (int) s;
                c = s >>> 32;
            }
            s = (t[n] & MASK) + c;
            t[n - 1] = (int) s;
            t[n] = t[n + 1] + (int) (s >>> 32);
            t[n + 1] = 0;
        }
        int[] r = new int[n + 1];
        System.arraycopy(t, 0, r, 0, n + 1);
        // After n rounds the value is below 2m, so one subtraction of m brings it under m; padding
        // to n words gives the next call the length its loops index.
        if (compareMag(r, m) >= 0) {
            r = subMag(r, m);
        }
        return pad(r, n);
    }
}
