package unnamed;

/**
 * A stored record carries a type tag the current code does not read.
 */
public class VersionException extends Exception {
}
