package unnamed;

/**
 * Receives the pointer events of a canvas, in canvas pixels.
 */
public interface PointerListener {
    void onPointerDown(int x, int y);

    void onPointerDrag(int x, int y);

    void onPointerUp(int x, int y);
}
