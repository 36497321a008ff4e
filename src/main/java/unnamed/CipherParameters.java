package unnamed;

/**
 * Marker for the key material and settings a cipher is initialised with.
 */
public interface CipherParameters {
}
