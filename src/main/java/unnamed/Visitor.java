package unnamed;

/**
 * Receives the indexes that a table or a search walks through.
 */
public interface Visitor {

    /**
     * Called for each index; the source may be null. Returns false to stop
     * the walk.
     */
    boolean visit(ResultCallback source, int index);
}
