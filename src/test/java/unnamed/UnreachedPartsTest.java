/*
 * Calls the cipher, padding, codec, bucket, scale and record classes directly with inputs whose
 * results are known in advance. RSA is checked against BigInteger arithmetic on a key built from
 * seeded primes, Base64 against the "Man" vectors, and the record by writing back the bytes it
 * read.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.math.BigInteger;
import java.util.Random;
import java.util.Vector;

import org.junit.Test;

/**
 * The public calls of parts that no job reaches give what their comments state: raw RSA with and
 * without CRT, PKCS#5 padding, Base64, the spatial buckets chosen by speed, the speed scale and
 * the named record.
 */
public class UnreachedPartsTest {
    /**
     * toByteArray is big-endian two's complement and may start with a zero sign byte.
     */
    private static BigNum num(BigInteger b) {
        return new BigNum(1, b.toByteArray());
    }

    @Test
    public void rsaDecryptsWithAndWithoutCrt() {
        // The fixed seed makes the primes, the key and the message the same on every run.
        Random random = new Random(7);
        BigInteger p = BigInteger.probablePrime(256, random);
        BigInteger q = BigInteger.probablePrime(256, random);
        BigInteger n = p.multiply(q);
        BigInteger e = BigInteger.valueOf(65537);
        BigInteger d = e.modInverse(p.subtract(BigInteger.ONE).multiply(q.subtract(BigInteger.ONE)));
        // 63 bytes matches the input block size for a 64-byte modulus. Decryption does not return
        // the zero first byte and starts its output at the nonzero 5, so plain below holds bytes 1
        // to 62.
        byte[] message = new byte[63];
        random.nextBytes(message);
        message[0] = 0;
        message[1] = 5;

        RsaCipherEngine rsa = new RsaCipherEngine();
        rsa.init(true, new RsaKey(num(n), num(e)));
        assertEquals(63, rsa.getInputBlockSize());
        byte[] cipher = rsa.processBlock(message, 0, message.length);
        assertEquals(64, cipher.length);
        assertEquals(new BigInteger(1, message).modPow(e, n), new BigInteger(1, cipher));

        byte[] plain = new byte[62];
        System.arraycopy(message, 1, plain, 0, 62);
        rsa.init(false, new RsaKey(num(n), num(d)));
        assertArrayEquals(plain, rsa.processBlock(cipher, 0, cipher.length));
        // The CRT key carries d mod (p-1), d mod (q-1) and q^-1 mod p, and must decrypt to the
        // same 62 bytes as plain d.
        rsa.init(false, new RsaPrivateCrtKey(num(n), num(d), num(p), num(q),
                num(d.mod(p.subtract(BigInteger.ONE))), num(d.mod(q.subtract(BigInteger.ONE))),
                num(q.modInverse(p))));
        assertArrayEquals(plain, rsa.processBlock(cipher, 0, cipher.length));

        // 66 bytes is longer than the 64-byte modulus, so processBlock must throw
        // DataLengthException.
        byte[] tooLarge = new byte[66];
        try {
            rsa.processBlock(tooLarge, 0, tooLarge.length);
            fail();
        } catch (DataLengthException expected) {
        }
    }

    @Test
    public void paddingRoundTripAndBadPadding() throws Exception {
        byte[] block = new byte[16];
        PkcsPadding padding = new PkcsPadding();
        // Padding a 16-byte block from offset 13 writes the count 3 into bytes 13 to 15 and leaves
        // byte 12 at zero, which the 4-byte view from 12 checks.
        assertEquals(3, padding.padBlock(block, 13));
        assertArrayEquals(new byte[] {0, 3, 3, 3}, new ByteArrayData(block, 12, 4).getData());
        assertEquals(3, padding.unpadBlock(block));
        // Byte 14 set to 2 makes the pad bytes disagree, and byte 15 set to 17 claims more padding
        // than the 16-byte block holds; both must throw.
        block[14] = 2;
        expectBadPadding(padding, block);
        block[15] = 17;
        expectBadPadding(padding, block);
    }

    private static void expectBadPadding(Padding padding, byte[] block) {
        try {
            padding.unpadBlock(block);
            fail();
        } catch (PaddingException expected) {
        }
    }

    @Test
    public void base64WithOneAndTwoLeftoverBytes() throws Exception {
        Base64Codec codec = new Base64Codec();
        // Man fills a whole group; M and Ma leave one and two bytes over, padded with == and =.
        // encode returns the number of characters it wrote.
        String[] texts = {"TWFu", "TQ==", "TWE=", "TWFuTWE="};
        String[] plain = {"Man", "M", "Ma", "ManMa"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < texts.length; i++) {
            out.reset();
            byte[] data = plain[i].getBytes("US-ASCII");
            assertEquals(texts[i].length(), codec.encode(data, 0, data.length, out));
            assertEquals(texts[i], out.toString("US-ASCII"));
            out.reset();
            // Each decode input gets a leading space or a CRLF after the first group, plus a
            // trailing space and newline, so whitespace must be skipped; decode returns the byte
            // count.
            String text = texts[i].length() > 4
                    ? texts[i].substring(0, 4) + "\r\n" + texts[i].substring(4) : " " + texts[i];
            assertEquals(data.length, codec.decode(text + " \n", out));
            assertEquals(plain[i], out.toString("US-ASCII"));
        }
        // nothing but whitespace is the encoding of no bytes
        out.reset();
        assertEquals(0, codec.decode(" \r\n", out));
        assertEquals(0, out.size());
    }

    @Test
    public void bucketsAreChosenBySpeed() {
        SpatialBuckets buckets = new SpatialBuckets();
        final Fix here = new Fix();
        here.setLat(52.52);
        here.setLon(13.40);
        SpatialEntry entry = new SpatialEntry() {
            public Result getBounds() {
                Result r = new Result();
                r.setCenter(here, 1);
                return r;
            }

            public Fix getPosition() {
                return here;
            }
        };
        // Up to 2 is the slow bucket, up to 10 the middle one, anything faster the last.
        buckets.addToBucket(entry, SpatialBuckets.keyForSpeed(1));
        // assertSame shows that findCandidates returns the bucket object itself.
        assertSame(buckets.bucketForSpeed(2), buckets.findCandidates(here, 5));
        assertEquals(0, buckets.findCandidates(here, 2).size());
        buckets.clearBuckets();
        buckets.addToBucket(entry, SpatialBuckets.keyForSpeed(25));
        assertSame(buckets.bucketForSpeed(100), buckets.findCandidates(here, 5));
        // Speed 25 lands in the last bucket, which 100 and 20.5 also select, while 10 selects the
        // middle one, which is empty.
        assertEquals(1, buckets.bucketForSpeed(20.5f).size());
        assertTrue(buckets.bucketForSpeed(10).isEmpty());
        // without a key, an entry 1 km across at most, under the first distance threshold, is
        // one of the nearest
        buckets.clearBuckets();
        buckets.addToBucket(entry, null);
        assertEquals(1, buckets.bucketForSpeed(1).size());
    }

    @Test
    public void speedScaleMovesNonzeroDurationsAwayFromZero() {
        SpeedScale scale = new SpeedScale(1000f) {
        };
        // Zero gives exp(0) = 1, while 5 is pushed to 6 and -5 to -6 before the scale multiplies
        // them, so each nonzero duration moves one step further from zero.
        assertEquals(1.0, scale.scaleDuration(0), 1e-12);
        assertEquals(1 / MathUtil.exp(6 * scale.getScale()), scale.scaleDuration(5), 1e-12);
        assertEquals(1 / MathUtil.exp(-6 * scale.getScale()), scale.scaleDuration(-5), 1e-12);
    }

    @Test
    public void recordNameRoundTrip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // writeUTF writes a two-byte length and the 12 bytes of the name, 14 in all; reading them
        // and writing back must give the same 14.
        new DataOutputStream(bytes).writeUTF("Elm Tree Inn");
        SerializableRecord record = new SerializableRecord() {
        };
        record.readFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        ByteArrayOutputStream again = new ByteArrayOutputStream();
        record.writeTo(new DataOutputStream(again));
        assertArrayEquals(bytes.toByteArray(), again.toByteArray());
    }
}
