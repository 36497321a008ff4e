package unnamed;

/**
 * The road map: the segment table and the string tables of street names and
 * road numbers that segments refer to.
 */
public class MapData {
    private final SegmentIndex segments;
    private final NameTable names;
    private final NameTable refs;

    public MapData(SegmentIndex segments, NameTable names, NameTable refs) {
        this.segments = segments;
        this.names = names;
        this.refs = refs;
    }

    public SegmentIndex getSegments() {
        return segments;
    }

    public NameTable getNames() {
        return names;
    }

    /** Road numbers, several joined with '/', e.g. "A1/E5". */
    public NameTable getRefs() {
        return refs;
    }
}
