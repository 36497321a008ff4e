package unnamed;

/**
 * A point on the map in map units (see Fix): a marker shown on the map, and a node of the tile
 * search, which also keeps its cost, tile and rule and those of its parent. Markers are equal
 * when they stand at the same point.
 */
public class MapMarker {
    public int x;
    public int y;
    private int cost;
    private int tileIndex;
    private Rule rule;
    private int parentCost;
    private Rule parentRule;

    public MapMarker(int x, int y, int cost, int tileIndex, Rule rule, int parentCost,
            Rule parentRule) {
        this.x = x;
        this.y = y;
        this.cost = cost;
        this.tileIndex = tileIndex;
        this.rule = rule;
        this.parentCost = parentCost;
        this.parentRule = parentRule;
    }

    /** A marker at a point of the map. */
    public MapMarker(Fix point) {
        this(point.x, point.y, 0, 0, null, 0, null);
    }

    /** The key of the node in the search tables: the marker itself. */
    public Object key() {
        return this;
    }

    public int tileIndex() {
        return tileIndex;
    }

    /** A node may be entered when a rule lets it be reached. */
    public boolean isWalkable() {
        return rule != null;
    }

    public int getCost() {
        return cost;
    }

    public Rule getRule() {
        return rule;
    }

    /** Makes this marker a copy of another. */
    public void reset(MapMarker from) {
        x = from.x;
        y = from.y;
        cost = from.cost;
        tileIndex = from.tileIndex;
        rule = from.rule;
        parentCost = from.parentCost;
        parentRule = from.parentRule;
    }

    public boolean equals(Object o) {
        if (!(o instanceof MapMarker)) {
            return false;
        }
        MapMarker m = (MapMarker) o;
        return m.x == x && m.y == y;
    }

    public int hashCode() {
        return x * 31 + y;
    }
}
