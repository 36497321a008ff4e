package unnamed;

/**
 * class for holding a byte array of data to be passed to a cipher.
 */
public class ByteArrayData
    implements CipherParameters
{
	private byte[]    data;

    /**
     * Base constructor - a byte array containing data.
     *
     * @param data a byte array of data.
     */
    public ByteArrayData(
        byte[]  data)
    {
        // A null array throws here on data.length.
        this(data, 0, data.length);
    }

    /**
     * Base constructor - a section of a byte array containing data.
     *
     * @param data the byte array containing the data.
     * @param off offset into the byte array the data starts at.
     * @param len the number of bytes to take.
     */
    public ByteArrayData(
        byte[]  data,
        int     off,
        int     len)
    {
        // The copy decouples this object from later changes to the caller's array. getData returns
        // the internal copy itself, not a fresh one.
        this.data = new byte[len];

        System.arraycopy(data, off, this.data, 0, len);
    }

    /**
     * return the byte array this object wraps.
     *
     * @return the byte array.
     */
    public byte[] getData()
    {
        return data;
    }
}
