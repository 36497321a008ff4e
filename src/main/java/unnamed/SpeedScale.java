/*
 * Maps a signed millisecond count to periodMillis/1000 divided by an exponential of that count.
 */
package unnamed;

abstract class SpeedScale {
	private final float periodMillis;
	private final double periodScale;

	SpeedScale(float periodMillis) {
		this.periodMillis = periodMillis;
		this.periodScale = (periodMillis / (1000.0D * MathUtil.ln2()));
	}

	protected final double scaleDuration(long millis) {
		// Non-zero counts move one further from zero, for example 5 to 6 and -5 to -6; zero gives
		// periodMillis/1000.
		if (millis > 0L)
			++millis;
		else if (millis < 0L) {
			--millis;
		}
		return this.periodMillis / (1000.0D * MathUtil.exp(millis * this.periodScale));
	}

	protected final double getScale()
	{
		return this.periodScale;
	}
}
