/*
 * Encodes bytes to standard Base64 text with '=' padding and decodes such text back to bytes,
 * writing one character or byte at a time to a stream. Decoding maps characters through a
 * 128-entry table built from the alphabet at construction. Whitespace is skipped between the full
 * four-character groups, and the last four characters are handled separately to honour padding.
 * Both directions return how many characters or bytes they wrote.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class Base64Codec implements Encoder {

    protected final byte[] ALPHABET = {
        (byte) 'A', (byte) 'B', (byte) 'C', (byte) 'D', (byte) 'E', (byte) 'F', (byte) 'G', (byte) 'H',
        (byte) 'I', (byte) 'J', (byte) 'K', (byte) 'L', (byte) 'M', (byte) 'N', (byte) 'O', (byte) 'P',
        (byte) 'Q', (byte) 'R', (byte) 'S', (byte) 'T', (byte) 'U', (byte) 'V', (byte) 'W', (byte) 'X',
        (byte) 'Y', (byte) 'Z', (byte) 'a', (byte) 'b', (byte) 'c', (byte) 'd', (byte) 'e', (byte) 'f',
        (byte) 'g', (byte) 'h', (byte) 'i', (byte) 'j', (byte) 'k', (byte) 'l', (byte) 'm', (byte) 'n',
        (byte) 'o', (byte) 'p', (byte) 'q', (byte) 'r', (byte) 's', (byte) 't', (byte) 'u', (byte) 'v',
        (byte) 'w', (byte) 'x', (byte) 'y', (byte) 'z', (byte) '0', (byte) '1', (byte) '2', (byte) '3',
        (byte) '4', (byte) '5', (byte) '6', (byte) '7', (byte) '8', (byte) '9', (byte) '+', (byte) '/'
    };

    protected byte PAD = (byte) '=';

    /**
     * Indexed by character code; entries for characters outside the alphabet, including '=', stay
     * 0, the same value as 'A'.
     */
    protected final byte[] DECODE_TABLE = new byte[128];

    protected void buildDecodeTable() {
        for (int i = 0; i < ALPHABET.length; i++) {
            DECODE_TABLE[ALPHABET[i]] = (byte) i;
        }
    }

    public Base64Codec() {
        buildDecodeTable();
    }

    public int encode(byte[] data, int offset, int length, OutputStream out) throws IOException {
        // prologLength is the 0 to 2 bytes left over after whole groups of three, and epilogLength
        // the bytes in those groups; for length 5 they are 2 and 3.
        int prologLength = length % 3;
        int epilogLength = length - prologLength;

        for (int i = offset; i < offset + epilogLength; i += 3) {
            int b1 = data[i] & 0xff;
            int b2 = data[i + 1] & 0xff;
            int b3 = data[i + 2] & 0xff;

            // Each three-byte group (24 bits) is split into four 6-bit alphabet indices, highest
            // bits first.
            out.write(ALPHABET[(b1 >>> 2) & 0x3F]);
            out.write(ALPHABET[((b1 << 4) | (b2 >>> 4)) & 0x3F]);
            out.write(ALPHABET[((b2 << 2) | (b3 >>> 6)) & 0x3F]);
            out.write(ALPHABET[b3 & 0x3F]);
        }

        switch (prologLength) {
            case 1: {
                // One leftover byte yields two characters and two pads; a single 0x00 byte encodes
                // as "AA==".
                int b1 = data[offset + epilogLength] & 0xff;

                int i1 = (b1 >>> 2) & 0x3f;
                int i2 = (b1 << 4) & 0x3f;

                out.write(ALPHABET[i1]);
                out.write(ALPHABET[i2]);
                out.write(PAD);
                out.write(PAD);
                break;
            }
            case 2: {
                int b1 = data[offset + epilogLength] & 0xff;
                int b2 = data[offset + epilogLength + 1] & 0xff;

                int i1 = (b1 >>> 2) & 0x3f;
                int i2 = ((b1 << 4) | (b2 >>> 4)) & 0x3f;
                int i3 = (b2 << 2) & 0x3f;

                out.write(ALPHABET[i1]);
                out.write(ALPHABET[i2]);
                out.write(ALPHABET[i3]);
                out.write(PAD);
                break;
            }
        }

        // Counts written characters: for length 5 the full group gives 4 and the padded tail 4
        // more, so 8 is returned.
        return (epilogLength / 3 * 4) + ((prologLength == 0) ? 0 : 4);
    }

    private boolean isWhitespace(char c) {
        return ((c == '\n') || (c == '\r') ||
                (c == '\t') || (c == ' '));
    }

    public int decode(String data, OutputStream out) throws IOException {
        int i, l;
        int numOctets;

        int length = data.length();
        /* Strip trailing whitespace. */
        for (i = length; i > 0; i--) {
            char c = data.charAt(i - 1);
            if (!isWhitespace(c))
                break;
        }
        length = i;
        // Nothing but whitespace encodes zero bytes.
        if (length == 0) {
            return 0;
        }
        numOctets = 0;
        // l is where the final four characters begin; the loop decodes only the groups before it.
        l = length - 4;
        int p = 0;
        p = skipWhitespace(data, p, l);
        while (p < l) {
            byte tri[] = new byte[4];

            tri[0] = DECODE_TABLE[data.charAt(p++)];

            p = skipWhitespace(data, p, l);
            tri[1] = DECODE_TABLE[data.charAt(p++)];

            p = skipWhitespace(data, p, l);
            tri[2] = DECODE_TABLE[data.charAt(p++)];

            p = skipWhitespace(data, p, l);
            tri[3] = DECODE_TABLE[data.charAt(p++)];

            /*
             * Merge the four 6-bit values into the 3 result bytes
             */
            out.write((tri[0] << 2) | (tri[1] >> 4));
            out.write((tri[1] << 4) | (tri[2] >> 2));
            out.write((tri[2] << 6) | tri[3]);

            p = skipWhitespace(data, p, l);
            numOctets += 3;
        }

        // The last four characters are taken by position with no whitespace skipping, so they must
        // be the final group as written; for "TWE=" the loop is skipped and the tail adds 2.
        numOctets += decodeTail(out, data.charAt(length - 4),
                data.charAt(length - 3), data.charAt(length - 2),
                data.charAt(length - 1));

        return numOctets;
    }

    private int decodeTail(OutputStream out, char c0, char c1, char c2, char c3) throws IOException {
        /* Handle the final 4 bytes. If the third byte is a pad, only
           one octet was encoded.  If the fourth byte is a pad, only
           two octets were encoded.  Otherwise, three octets were encoded.
        */
        if (c2 == PAD) {
            // OutputStream.write keeps only the low 8 bits, so the excess high bits from the shift
            // are dropped.
            out.write((DECODE_TABLE[c0] << 2) | (DECODE_TABLE[c1] >> 4));
            return 1;
        }
        if (c3 == PAD) {
            byte b0 = DECODE_TABLE[c0];
            byte b1 = DECODE_TABLE[c1];
            byte b2 = DECODE_TABLE[c2];
            out.write((b0 << 2) | (b1 >> 4));
            out.write((b1 << 4) | (b2 >> 2));
            return 2;
        }
        byte b0 = DECODE_TABLE[c0];
        byte b1 = DECODE_TABLE[c1];
        byte b2 = DECODE_TABLE[c2];
        byte b3 = DECODE_TABLE[c3];
        out.write((b0 << 2) | (b1 >> 4));
        out.write((b1 << 4) | (b2 >> 2));
        out.write((b2 << 6) | b3);
        return 3;
    }

    /**
     * Advances past whitespace but never beyond l, so skipping stops where the final group starts.
     */
    private int skipWhitespace(String data, int p, int l) {
        while (p < l && isWhitespace(data.charAt(p))) {
            p++;
        }
        return p;
    }


}
