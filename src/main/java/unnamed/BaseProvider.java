package unnamed;

/**
 * A supplier of the application's screen definitions.
 */
public interface BaseProvider {
}
