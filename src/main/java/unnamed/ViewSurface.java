package unnamed;

/**
 * A drawing surface that reports the size of its view area.
 */
public interface ViewSurface {
    int getViewWidth();

    int getViewHeight();

    boolean hasPointerEvents();
}
