package unnamed;

/**
 * A stored destination that a route can be sent to directly, from the current position.
 */
public class Waypoint extends Contact {
}
