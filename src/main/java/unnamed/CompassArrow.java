package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A compass arrow.
 *
 * The arrow is drawn at the target position and points in a heading
 * snapped to steps of 45 degrees.
 */
public class CompassArrow extends BaseOverlay {

    /**
     * The associated map view
     */
    private final MapView mapView;
    /**
     * The angle snapping value used for the arrow
     */
    private static final double ANGLE_SNAPPING_RADS = Math.PI / 4.0;
    /**
     * The position where the arrow is drawn.
     */
    private Fix target;
    /**
     * The compass arrow array that we use to draw the arrow.
     */
    private final double[] triangle = new double[3 * 2];
    /**
     * The transformed triangle that is drawn.
     */
    private final int[] screenTriangle = new int[triangle.length];
    /**
     * The target position in screen coordinates.
     */
    private final double[] projected = new double[2];
    /**
     * The transformation matrix.
     */
    private final Transform2D matrix = new Transform2D();
    /**
     * The heading of the arrow.
     */
    private float heading;
    /**
     * The origin from where the heading is determined
     */
    private int originX, originY;

    /**
     * Creates this overlay for the given map view.<br>
     * The overlay is hidden by default.
     * @param mapView the map view where this overlay is used.
     */
    public CompassArrow(MapView mapView) {
        this.mapView = mapView;
        setVisible(false);
    }

    /**
     * Rotates the arrow pointing angle 45 degrees to the left.
     */
    public void rotateLeft() {
        // Seven steps (315°) are added instead of subtracting one, which keeps the sum nonnegative
        // before the modulo. For example, heading 0 becomes 5.50 rad, which is 315°.
        snapHeading(heading + ANGLE_SNAPPING_RADS * 7);
    }

    /**
     * Rotates the arrow pointing angle 45 degrees to the right.
     */
    public void rotateRight() {
        snapHeading(heading + ANGLE_SNAPPING_RADS);
    }

    /**
     * Sets the origin the heading is determined from.
     * @param cx The absolute screen x
     * @param cy The absolute screen y
     */
    public void setOrigin(int cx, int cy) {
        originX = cx;
        originY = cy;
        updateHeading();
    }

    /**
     * Moves the origin with the given x y offsets
     * @param moveX The x modifier.
     * @param moveY The y modifier.
     */
    public void moveOrigin(int moveX, int moveY) {
        // The origin moves opposite to the given offsets.
        originY -= moveY;
        originX -= moveX;
        updateHeading();
    }

    /**
     * Updates the heading between the origin and the screen position of the target.
     */
    private void updateHeading() {
        // target must be set before setOrigin or moveOrigin, because the heading comes from its
        // screen position.
        double[] targetOnScreen = new double[2];
        mapView.getViewport().toScreen(target, targetOnScreen);
        double targetX = targetOnScreen[0];
        double targetY = targetOnScreen[1];
        double theta = MathUtil.atan2(originX - targetX, targetY - originY);
        snapHeading(theta + Math.PI * 2);
    }

    /**
     * Snaps the heading pointing angle.
     * 
     * @param theta The pointing angle in radians
     */
    private void snapHeading(double theta) {
        // Adding half a step before truncating rounds to the nearest 45°. Java's % keeps the sign
        // of the dividend. For example, 0.5 rad becomes 0.893 and then 0.785 (45°); 6.2 rad
        // becomes 6.593 % 6.283 = 0.310 and then 0.
        theta = (theta + ANGLE_SNAPPING_RADS / 2) % (Math.PI * 2);
        theta = theta - theta % ANGLE_SNAPPING_RADS;
        heading = (float) theta;
        invalidate();
    }

    /**
     * Returns the heading of the arrow.
     * @return the heading of this arrow
     */
    public float getHeading() {
        return heading;
    }

    /**
     * Paints the arrow.
     * @param g The graphics to draw on.
     */
    void paint(Graphics g) {
        int color;
        mapView.getViewport().toScreen(target, projected);

        // These locals shadow the origin fields. The arrow is drawn around the target's projected
        // position, not around the origin.
        double originX = projected[0];
        double originY = projected[1];

        // Before rotation, the tip sits 35 px above the target and the base corners 10 px above
        // it, 5 px to either side.
        triangle[0] = originX;
        triangle[1] = originY - 35;
        triangle[2] = originX - 5;
        triangle[3] = originY - 10;
        triangle[4] = originX + 5;
        triangle[5] = originY - 10;
        matrix.reset();
        // Translating, rotating and translating back turns the triangle about the target point.
        matrix.translate(-originX, -originY);
        matrix.rotate(heading);
        matrix.translate(originX, originY);
        matrix.transform(triangle, screenTriangle);
        // Filled arrow head
        g.setColor(0x71D500);
        
        g.fillTriangle(
                screenTriangle[0], screenTriangle[1],
                screenTriangle[2], screenTriangle[3],
                screenTriangle[4], screenTriangle[5]);

        // Outline: white at night, black otherwise
        if (mapView.isNight())
            color = 0xffffff;
        else
            color = 0x000000;
        
        g.setColor(color);
        // Only the two long sides are outlined. The base has no outline.
        g.drawLine(
                screenTriangle[0], screenTriangle[1],
                screenTriangle[2], screenTriangle[3]);
        g.drawLine(
                screenTriangle[0], screenTriangle[1],
                screenTriangle[4], screenTriangle[5]);
    }

    /**
     * Sets the position where the arrow is drawn.
     * @param arrowTarget
     */
    public void setTarget(Fix arrowTarget) {
        target = arrowTarget;
    }

    /**
     * Returns the position where the arrow is drawn.
     * 
     * @return The target.
     */
    public Fix getTarget() {
        return target;
    }
}
