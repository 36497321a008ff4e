/*
 * Inflates the payload into one growing byte array and then serves every read from that array.
 * inflate checks the two-byte header and loops over deflate blocks until the one flagged last,
 * handling stored, fixed-code and dynamic-code blocks. codes turns symbols into bytes through put,
 * using tables from build and symbols read by decode. All input goes through bits, which carries
 * leftover bits between calls in bitBuf and bitCnt.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a zlib-compressed (RFC 1950/1951) payload. The whole payload is inflated on the first
 * read; the checksum trailer is not checked.
 */
final class DecompressingStream extends InputStream {
    /**
     * Length symbol s (257 to 285) gives LBASE[s-257] plus LEXT[s-257] extra bits; symbol 266
     * gives base 13 plus one extra bit, so a length of 13 or 14.
     */
    private static final short[] LBASE = { 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31,
            35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258 };
    private static final short[] LEXT = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3,
            4, 4, 4, 4, 5, 5, 5, 5, 0 };
    private static final short[] DBASE = { 1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129,
            193, 257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577 };
    private static final short[] DEXT = { 0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8,
            9, 9, 10, 10, 11, 11, 12, 12, 13, 13 };
    private static final byte[] ORDER = { 16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14,
            1, 15 };

    private final InputStream source;
    /**
     * Null until inflate runs. count is the number of bytes filled, and pos is the next byte to
     * return.
     */
    private byte[] out;
    private int count;
    private int pos;
    private int bitBuf;
    private int bitCnt;

    DecompressingStream(InputStream compressed) {
        this.source = compressed;
    }

    public int read() throws IOException {
        inflate();
        return pos < count ? out[pos++] & 0xff : -1;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        inflate();
        if (pos >= count) {
            return -1;
        }
        int n = Math.min(len, count - pos);
        System.arraycopy(out, pos, b, off, n);
        pos += n;
        return n;
    }

    public int available() throws IOException {
        return out == null ? 0 : count - pos;
    }

    public void close() throws IOException {
        source.close();
    }

    /**
     * Returns the next need bits, with the first bit lowest, pulling whole bytes from source. With
     * bitBuf 0b101 and bitCnt 3, bits(2) returns 0b01 and leaves bitBuf 1 and bitCnt 1. need 0
     * returns 0, and running out of input throws EOFException.
     */
    private int bits(int need) throws IOException {
        int val = bitBuf;
        while (bitCnt < need) {
            int b = source.read();
            if (b < 0) {
                throw new EOFException();
            }
            val |= b << bitCnt;
            bitCnt += 8;
        }
        bitBuf = val >>> need;
        bitCnt -= need;
        return val & ((1 << need) - 1);
    }

    private void put(int b) {
        if (count == out.length) {
            byte[] bigger = new byte[out.length * 2];
            System.arraycopy(out, 0, bigger, 0, count);
            out = bigger;
        }
        out[count++] = (byte) b;
    }

    private void inflate() throws IOException {
        // Runs once, since later calls find out already set.
        if (out != null) {
            return;
        }
        out = new byte[4096];
        // The low nibble of the first byte must be 8, the deflate method; the second byte is read
        // past.
        int cmf = bits(8);
        bits(8);
        if ((cmf & 0x0f) != 8) {
            throw new ProtocolException("Unknown compression " + cmf);
        }
        int last;
        do {
            last = bits(1);
            int type = bits(2);
            if (type == 0) {
                // A stored block starts on a byte boundary, so leftover bits are dropped. Then
                // come LEN and its complement, each two bytes little-endian, followed by LEN raw
                // bytes.
                bitBuf = 0;
                bitCnt = 0;
                int len = bits(16);
                bits(16);
                while (len-- > 0) {
                    put(bits(8));
                }
            } else if (type == 1) {
                int[] lengths = new int[288 + 30];
                for (int i = 0; i < 288; i++) {
                    lengths[i] = i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : 8;
                }
                for (int i = 0; i < 30; i++) {
                    lengths[288 + i] = 5;
                }
                codes(lengths, 288, 30);
            } else if (type == 2) {
                int nlen = bits(5) + 257;
                int ndist = bits(5) + 1;
                int ncode = bits(4) + 4;
                int[] lengths = new int[320];
                for (int i = 0; i < ncode; i++) {
                    lengths[ORDER[i]] = bits(3);
                }
                short[] cnt = new short[16];
                short[] sym = new short[19];
                build(cnt, sym, lengths, 0, 19);
                int[] all = new int[nlen + ndist];
                // Symbols 0 to 15 are lengths. 16 repeats the previous length 3 to 6 times, 17
                // writes 3 to 10 zeros, and 18 writes 11 to 138 zeros; 18 with extra bits 5 writes
                // 16 zeros.
                for (int i = 0; i < nlen + ndist;) {
                    int s = decode(cnt, sym);
                    if (s < 16) {
                        all[i++] = s;
                        continue;
                    }
                    int value = 0;
                    int repeat;
                    if (s == 16) {
                        if (i == 0) {
                            throw new ProtocolException("Bad code lengths");
                        }
                        value = all[i - 1];
                        repeat = 3 + bits(2);
                    } else if (s == 17) {
                        repeat = 3 + bits(3);
                    } else {
                        repeat = 11 + bits(7);
                    }
                    if (i + repeat > all.length) {
                        throw new ProtocolException("Bad code lengths");
                    }
                    while (repeat-- > 0) {
                        all[i++] = value;
                    }
                }
                codes(all, nlen, ndist);
            } else {
                throw new ProtocolException("Bad block type");
            }
        } while (last == 0);
    }

    /**
     * Decodes one compressed block whose literal/length code lengths are lengths[0..nlen) and
     * whose distance code lengths follow them.
     */
    private void codes(int[] lengths, int nlen, int ndist) throws IOException {
        short[] lcnt = new short[16];
        short[] lsym = new short[nlen];
        short[] dcnt = new short[16];
        short[] dsym = new short[ndist];
        build(lcnt, lsym, lengths, 0, nlen);
        build(dcnt, dsym, lengths, nlen, ndist);
        while (true) {
            int s = decode(lcnt, lsym);
            if (s < 256) {
                put(s);
            } else if (s == 256) {
                return;
            } else {
                // Symbols 286 and 287 have no LBASE entry, so they are rejected.
                s -= 257;
                if (s >= 29) {
                    throw new ProtocolException("Bad length");
                }
                int len = LBASE[s] + bits(LEXT[s]);
                int d = decode(dcnt, dsym);
                if (d >= 30) {
                    throw new ProtocolException("Bad distance");
                }
                int dist = DBASE[d] + bits(DEXT[d]);
                // A match may only reach back into bytes already produced.
                if (dist > count) {
                    throw new ProtocolException("Bad distance");
                }
                // Copies one byte at a time so a match can overlap itself: after 'a', distance 1
                // with length 4 gives 'aaaa'.
                while (len-- > 0) {
                    put(out[count - dist]);
                }
            }
        }
    }

    /**
     * Builds a canonical Huffman table, with cnt[len] counting the codes of each length and sym
     * listing the symbols by length and then by value. cnt must start zeroed. For lengths {2, 1,
     * 2}: cnt[1] is 1, cnt[2] is 2, and sym is {1, 0, 2}.
     */
    private static void build(short[] cnt, short[] sym, int[] lengths, int off, int n) {
        for (int i = 0; i < n; i++) {
            cnt[lengths[off + i]]++;
        }
        short[] offs = new short[16];
        for (int len = 1; len < 15; len++) {
            offs[len + 1] = (short) (offs[len] + cnt[len]);
        }
        for (int i = 0; i < n; i++) {
            if (lengths[off + i] != 0) {
                sym[offs[lengths[off + i]]++] = (short) i;
            }
        }
    }

    /**
     * Reads one bit at a time, most significant first; once code minus first falls below cnt[len],
     * it indexes that length's run in sym. With the table above, bit 0 gives symbol 1, and bits 1
     * then 0 give symbol 0. If no code matches after 15 bits, it throws.
     */
    private int decode(short[] cnt, short[] sym) throws IOException {
        int code = 0;
        int first = 0;
        int index = 0;
        for (int len = 1; len < 16; len++) {
            code |= bits(1);
            int c = cnt[len];
            if (code - c < first) {
                return sym[index + (code - first)];
            }
            index += c;
            first += c;
            first <<= 1;
            code <<= 1;
        }
        throw new ProtocolException("Bad code");
    }
}
