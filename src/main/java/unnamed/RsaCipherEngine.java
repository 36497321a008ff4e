/*
 * Performs RSA on a single block by raising it to the key's exponent modulo its modulus. For a CRT
 * private key it works instead with p and q and recombines the two results. init must come before
 * any other call, since the size methods and processBlock read the key it stores. processBlock
 * checks the input length against the block sizes and then trims or pads the result to a fixed
 * length.
 */
package unnamed;

public class RsaCipherEngine
    implements AsymmetricBlockCipher
{
	private RsaKey     key;
	private boolean             forEncryption;
	private int                 bitSize;

    /**
     * param must be an RsaKey, or the cast throws ClassCastException.
     */
    public void init(
        boolean             forEncryption,
        CipherParameters    param)
    {
        this.key = (RsaKey)param;
        this.forEncryption = forEncryption;

        int     bitlen = key.getModulus().bitLength();

        // bitSize counts the unused high bits of the top byte. A 1024-bit modulus gives 0, and a
        // 1020-bit one gives 4.
        if (bitlen % 8 == 0)
        {
            bitSize = 0;
        }
        else
        {
            bitSize = 8 - (bitlen % 8);
        }
    }

    /**
     * For a 1024-bit modulus, encryption reads 127 bytes and writes 128, while decryption reads
     * 128 and writes 127.
     */
    public int getInputBlockSize()
    {
        int     bitLength = key.getModulus().bitLength();

        if (forEncryption)
        {
            return ((bitLength + 7) / 8) - 1;
        }
        else
        {
            return ((bitLength + 7) / 8);
        }
    }

    public int getOutputBlockSize()
    {
        int     bitLength = key.getModulus().bitLength();

        if (forEncryption)
        {
            return (bitLength + 7) / 8;
        }
        else
        {
            return ((bitLength + 7) / 8) - 1;
        }
    }

    public byte[] processBlock(
        byte[]  in,
        int     inOffset,
        int     inLen)
    {
        // Up to one byte more than the input block size is allowed, but at that length the first
        // byte's highest usable bit must be clear. With bitSize 4 the tested mask is 0x08.
        if (inLen > (getInputBlockSize() + 1))
        {
            throw new DataLengthException("input too large for RSA cipher.\n");
        }
        else if (inLen == (getInputBlockSize() + 1) && (in[inOffset] & (0x80 >> bitSize)) != 0)
        {
            throw new DataLengthException("input too large for RSA cipher.\n");
        }

        byte[]  block;

        // The caller's array is used as is only when the range covers all of it; otherwise the
        // range is copied out.
        if (inOffset != 0 || inLen != in.length)
        {
            block = new byte[inLen];
            System.arraycopy(in, inOffset, block, 0, inLen);
        }
        else
        {
            block = in;
        }

        byte[]  output;
        BigNum input = new BigNum(1, block);

        if (key instanceof RsaPrivateCrtKey)
        {
            RsaPrivateCrtKey k = (RsaPrivateCrtKey)key;

            BigNum p = k.getP();
            BigNum q = k.getQ();
            BigNum dP = k.getDP();
            BigNum dQ = k.getDQ();
            BigNum qInv = k.getQInv();
            BigNum mP, mQ, h, m;

            // mP = ((input mod p) ^ dP)) mod p
            mP = (input.remainder(p)).modPow(dP,p);

            // mQ = ((input mod q) ^ dQ)) mod q
            mQ = (input.remainder(q)).modPow(dQ,q);

            // h = qInv * (mP - mQ) mod p
            h = mP.subtract(mQ);
            h = h.multiply(qInv);
            h = h.mod(p);

            // m = h * q + mQ
            m = (h.multiply(q)).add(mQ);

            output = m.toByteArray();
        }
        else
        {
            output = input.modPow(key.getExponent(), key.getModulus()).toByteArray();
        }

        // Encrypted output has exactly the output block size: a leading zero byte beyond that size
        // is dropped, and shorter results are padded with leading zeros.
        if (forEncryption)
        {
            if (output[0] == 0 && output.length > getOutputBlockSize())   // have ended up with an extra zero byte, copy down.
            {
                byte[] tmp = new byte[output.length - 1];

                System.arraycopy(output, 1, tmp, 0, tmp.length);

                return tmp;
            }
            if (output.length < getOutputBlockSize())    // have ended up with less bytes than normal, lengthen
            {
                byte[] tmp = new byte[getOutputBlockSize()];

                System.arraycopy(output, 0, tmp, tmp.length - output.length, output.length);

                return tmp;
            }
        }
        else
        {
            // Decrypted output loses a single leading zero byte and is otherwise returned at
            // whatever length it has.
            if (output[0] == 0)         // have ended up with an extra zero byte, copy down.
            {
                byte[] tmp = new byte[output.length - 1];

                System.arraycopy(output, 1, tmp, 0, tmp.length);

                return tmp;
            }
        }

        return output;
    }
}
