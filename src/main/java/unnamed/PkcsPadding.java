package unnamed;

/**
 * A padding implementation that implements PKCS#5 v2.0 as specified in [RFC
 * 2898].
 * 
 */
public class PkcsPadding implements Padding {

    /**
     * Initializes the padding; no parameters are used.
     */
    public void init(CipherParameters params) {
        // Nothing to be read from params...
    }

    /**
     * Pads the rest of the block after the given offset.
     *
     * @param block the block to be padded.
     *
     * @param start the index of the first byte to pad.
     *
     * @return the number of padded bytes.
     */
    public int padBlock(byte[] block, int start) {
        // Each pad byte holds the pad count. A 16-byte block with start 13 gets three bytes of 3.
        // A start equal to the length pads nothing and returns 0.
        byte pad = (byte) (block.length - start);
        for (int i = start; i < block.length; i++) {
            block[i] = pad;
        }
        return pad;
    }

    public int unpadBlock(byte[] block) throws PaddingException {
        // The last byte is read unsigned. A count larger than the block is rejected before any
        // byte is compared.
        int pad = block[block.length - 1] & 0xff;
        if (pad > block.length) {
            throw new PaddingException("pad block corrupted");
        }
        for (int i = 1; i <= pad; i++) {
            if (block[block.length - i] != pad) {
                throw new PaddingException("pad block corrupted");
            }
        }
        return pad;

    }
}
