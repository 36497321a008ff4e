package unnamed;

/**
 * A read-only ordered list of route nodes.
 */
public interface NodeList {
    int size();

    Contact get(int index);
}
