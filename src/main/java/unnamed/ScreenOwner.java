package unnamed;

import javax.microedition.lcdui.Display;

/**
 * Whatever owns the device display.
 */
public interface ScreenOwner {
    Display getDisplay();
}
