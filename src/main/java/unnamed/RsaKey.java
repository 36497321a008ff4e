package unnamed;

/**
 * An RSA key: the modulus and the public or private exponent.
 */
public class RsaKey implements CipherParameters {
    private final BigNum modulus;
    private final BigNum exponent;

    public RsaKey(BigNum modulus, BigNum exponent) {
        this.modulus = modulus;
        this.exponent = exponent;
    }

    public BigNum getModulus() {
        return modulus;
    }

    public BigNum getExponent() {
        return exponent;
    }
}
