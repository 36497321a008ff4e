package unnamed;

/**
 * The routing rule under which a search node was reached (for example a
 * vehicle class); nodes keep the rule of their own step and of their parent.
 * Rules are compared by identity.
 */
public class Rule {
}
