package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Distance, top speed and time of one trip or session. A break (a long gap between updates)
 * adds its distance but not its time; time with no distance counts as standing, not moving.
 */
public class Accumulator {
    private double distance;
    private float maxSpeed;
    private long totalTime;
    private long movingTime;

    public void addDistance(double km, long durationMs, boolean longJump) {
        distance += km;
        if (!longJump) {
            totalTime += durationMs;
            if (km > 0.0) {
                movingTime += durationMs;
            }
        }
    }

    public void addSpeed(float speed) {
        if (speed > maxSpeed) {
            maxSpeed = speed;
        }
    }

    public double getDistance() {
        return distance;
    }

    /**
     * The highest speed seen.
     */
    public float getSpeed() {
        return maxSpeed;
    }

    public long getTime(boolean moving) {
        return moving ? movingTime : totalTime;
    }

    /**
     * Distance per second of moving or total time; 0 before any time has passed.
     */
    public float getAverage(boolean moving) {
        long time = getTime(moving);
        if (time <= 0) {
            return 0.0F;
        }
        return (float) (distance * 1000.0 / time);
    }

    public void reset() {
        distance = 0.0;
        maxSpeed = 0.0F;
        totalTime = 0L;
        movingTime = 0L;
    }

    public void read(DataInputStream in) throws IOException {
        distance = Double.longBitsToDouble(in.readLong());
        maxSpeed = in.readFloat();
        totalTime = in.readLong();
        movingTime = in.readLong();
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeLong(Double.doubleToLongBits(distance));
        out.writeFloat(maxSpeed);
        out.writeLong(totalTime);
        out.writeLong(movingTime);
    }
}
