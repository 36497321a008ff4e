/*
 * Sets the device backlight brightness through DeviceControl and reports a fixed fourteen-second
 * duration for this timed action.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

class BacklightController extends TimedAction {
	private final ScreenOwner owner;

	BacklightController(ScreenOwner displayManager) {
		this.owner = displayManager;
	}

	protected void setBrightness(int value) {
		DeviceControl.setLights(0, value);
	}

	public long getDurationMillis() {
		return 14 * 1000L;
	}
}
