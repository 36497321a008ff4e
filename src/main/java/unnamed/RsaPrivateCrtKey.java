package unnamed;

/**
 * An RSA private key with the factors of the modulus and the values the
 * Chinese remainder theorem needs: dP = d mod (p-1), dQ = d mod (q-1) and
 * qInv = q^-1 mod p.
 */
public class RsaPrivateCrtKey extends RsaKey {
    private final BigNum p;
    private final BigNum q;
    private final BigNum dP;
    private final BigNum dQ;
    private final BigNum qInv;

    public RsaPrivateCrtKey(BigNum modulus, BigNum privateExponent, BigNum p, BigNum q,
            BigNum dP, BigNum dQ, BigNum qInv) {
        super(modulus, privateExponent);
        this.p = p;
        this.q = q;
        this.dP = dP;
        this.dQ = dQ;
        this.qInv = qInv;
    }

    public BigNum getP() {
        return p;
    }

    public BigNum getQ() {
        return q;
    }

    public BigNum getDP() {
        return dP;
    }

    public BigNum getDQ() {
        return dQ;
    }

    public BigNum getQInv() {
        return qInv;
    }
}
