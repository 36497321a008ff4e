package unnamed;

/**
 * A speed reading in km/h; NaN when unknown.
 */
public class SpeedSample {
    private final float speed;

    public SpeedSample(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }
}
