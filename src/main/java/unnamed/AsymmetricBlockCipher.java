package unnamed;

/**
 * A public-key cipher that works on whole blocks.
 */
public interface AsymmetricBlockCipher {

    void init(boolean forEncryption, CipherParameters param);

    /** The largest input block, in bytes. */
    int getInputBlockSize();

    /** The largest output block, in bytes. */
    int getOutputBlockSize();

    byte[] processBlock(byte[] in, int inOffset, int inLen);
}
