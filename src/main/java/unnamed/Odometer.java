/*
 * Tracks distance and speed from GPS updates and keeps running totals that are saved to and loaded
 * from the record store through StoredRecord. Each update adds the status's current distance to
 * the overall total, to both accumulators and to both averaging windows, and it records the speed.
 * lock guards the total, the speed and the accumulators between the updating thread and readers.
 * Only the total and the two accumulators are persisted.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Odometer extends StoredRecord implements TripListener {
	private final long startTime;
	private long lastTime;
	private double totalDistance;
	private float speed;
	private final Accumulator tripStats, sessionStats;
	/**
	 * The averaging windows are updated and read outside this lock.
	 */
	private final Object lock = new Object();
	private final Averager longWindow = new Averager(600);
	private final Averager shortWindow = new Averager(5);

	public Odometer(RecordStore storage) {
		super("nx.odometer", storage);
		startTime = System.currentTimeMillis();
		tripStats = new Accumulator();
		sessionStats = new Accumulator();
	}

	/**
	 * Any exception from load is swallowed; on a version mismatch, load has already deleted the
	 * stored record.
	 */
	public void loadQuietly() {
		try {
			load();
		} catch (Exception ignore) {
		}
	}

	private void addDistance(double distance, long time, boolean longJump) {
		synchronized (lock) {
			totalDistance += distance;
			tripStats.addDistance(distance, time, longJump);
			sessionStats.addDistance(distance, time, longJump);
		}
	}

	private void addSpeed(float value) {
		synchronized (lock) {
			speed = value;
			// A NaN speed still replaces the current speed but is kept out of the accumulators.
			if (!Float.isNaN(value)) {
				tripStats.addSpeed(value);
				sessionStats.addSpeed(value);
			}
		}
	}

	public final void update(boolean hasFix, Fix fix, float course,
			float speed, GpsStatus status) {
		long time = System.currentTimeMillis();
		double distance = status.getCurrentDistance();
		long dur;
		if (lastTime != 0L) {
			boolean longJump;
			dur = time - lastTime;
			// a gap of more than ten minutes counts as a break
			longJump = dur > 600000L;
			addDistance(distance, dur, longJump);
		} else {
			// Before the first update there is no previous time, so the span since construction is
			// used and always counted as a break.
			dur = time - startTime;
			addDistance(distance, dur, true);
		}
		lastTime = time;

		addSpeed(speed);

		longWindow.add(dur, distance);
		shortWindow.add(dur, distance);
	}

	public void onEvent(int event, GpsStatus status) {
		switch (event) {
		// Losing the fix or closing the device records a speed of zero.
		case GpsDevice.EVENT_FIX_LOST:
		case GpsDevice.EVENT_CLOSED:
			addSpeed(0.0F);
			break;
		default:
			break;
		}
	}

	public void onNote(String message, GpsStatus status) {
	}

	public double getDistance() {
		synchronized (lock) {
			return totalDistance;
		}
	}

	public float getSpeed() {
		synchronized (lock) {
			return speed;
		}
	}

	public double getTripDistance() {
		synchronized (lock) {
			return tripStats.getDistance();
		}
	}

	public float getTripSpeed() {
		synchronized (lock) {
			return tripStats.getSpeed();
		}
	}

	public long getTripTime(boolean moving) {
		synchronized (lock) {
			return tripStats.getTime(moving);
		}
	}

	public float getTripAverage(boolean moving) {
		synchronized (lock) {
			return tripStats.getAverage(moving);
		}
	}

	public float getSessionAverage(boolean moving) {
		synchronized (lock) {
			return sessionStats.getAverage(moving);
		}
	}

	public float getLongAverage() {
		return longWindow.getAverage();
	}

	public float getShortAverage() {
		return shortWindow.getAverage();
	}

	public void resetTrip() {
		synchronized (lock) {
			tripStats.reset();
			try {
				save();
			} catch (StorageException e) {
			}
		}
	}

	public void resetSession() {
		synchronized (lock) {
			sessionStats.reset();
			try {
				save();
			} catch (StorageException e) {
			}
		}
	}

	public void readData(DataInputStream in) throws IOException {
		synchronized (lock) {
			// Must read in the same order that writeData writes: the total as raw long bits, then
			// the trip, then the session.
			totalDistance = Double.longBitsToDouble(in.readLong());
			tripStats.read(in);
			sessionStats.read(in);
		}
	}

	public void writeData(DataOutputStream out) throws IOException {
		synchronized (lock) {
			out.writeLong(Double.doubleToLongBits(totalDistance));
			tripStats.write(out);
			sessionStats.write(out);
		}
	}

	/**
	 * save writes this ahead of the data and load checks it; a stored record with another value is
	 * deleted.
	 */
	protected short getType() {
		return 1;
	}

	public void clear() {
		// The stored record is deleted before the in-memory values are zeroed.
		storage.delete("nx.odometer");
		synchronized (lock) {
			totalDistance = 0.0;
			tripStats.reset();
			sessionStats.reset();
		}
	}
}
