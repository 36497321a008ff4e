package unnamed;

/**
 * The action a NamedHandler carries for its owner.
 */
interface Callback {
}
