package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The state of a best-first search over map tiles: the open list, the best
 * known node per key, the closed keys and the node being expanded. Nodes
 * whose cost lies beyond the current cost limit wait in a deferred list.
 */
public class RouteSearch {
    private final TileGrid grid;
    private final Hashtable closed = new Hashtable();
    private final Hashtable best = new Hashtable();
    private final Vector open = new Vector();
    private final Vector deferred = new Vector();
    private final int[] scratch = new int[2];
    private final MapMarker frontier;
    private MapMarker current;
    private int costLimit;

    public RouteSearch(TileGrid grid, MapMarker start, int costLimit) {
        this.grid = grid;
        this.frontier = new MapMarker(0, 0, 0, 0, null, 0, null);
        this.current = start;
        this.costLimit = costLimit;
    }

    /** The closed keys, each stored as key to key. */
    static Hashtable closed(RouteSearch s) {
        return s.closed;
    }

    static MapMarker current(RouteSearch s) {
        return s.current;
    }

    static MapMarker frontier(RouteSearch s) {
        return s.frontier;
    }

    static int[] scratch(RouteSearch s) {
        return s.scratch;
    }

    /** A tile outside the grid cannot be entered. */
    static boolean isBlocked(RouteSearch s, int tileX, int tileY) {
        return !s.grid.contains(tileX, tileY);
    }

    static TileGrid expander(RouteSearch s) {
        return s.grid;
    }

    static Hashtable best(RouteSearch s) {
        return s.best;
    }

    static boolean isOpen(RouteSearch s, int cost) {
        return cost <= s.costLimit;
    }

    static Vector open(RouteSearch s) {
        return s.open;
    }

    /** Defers a node beyond the cost limit and records it as the best for its key. */
    static void addNode(RouteSearch s, MapMarker marker) {
        s.deferred.addElement(marker);
        s.best.put(marker, marker);
    }
}
