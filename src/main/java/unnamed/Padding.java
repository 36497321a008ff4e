package unnamed;

/**
 * Fills the unused end of a cipher block and removes the filling again.
 */
public interface Padding {

    void init(CipherParameters params);

    /** Pads block from start to its end and returns the number of bytes added. */
    int padBlock(byte[] block, int start);

    /** Returns the number of pad bytes at the end of block. */
    int unpadBlock(byte[] block) throws PaddingException;
}
