package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * The application's key codes and their printable names. Codes 0-9 are the digit keys, 10 is
 * '*', 11 is '#', 12-15 are up, down, left and right, 16 is fire, 21 the right and 22 the left
 * soft key, 23 the clear key, 26 and 27 the side volume keys up and down (device codes -36 and
 * -37). Bit 16 (0x10000) marks a long press of the key in the low bits.
 */
public final class KeyNames {
    public static final int UP = 12;
    public static final int DOWN = 13;
    public static final int LEFT = 14;
    public static final int RIGHT = 15;
    public static final int FIRE = 16;
    public static final int RIGHT_SOFT = 21;
    public static final int LEFT_SOFT = 22;
    public static final int CLEAR = 23;
    public static final int LONG_PRESS = 0x10000;

    private static final String[] NAMES = {
        "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "#", "", "", "", "", "OK"
    };

    private KeyNames() {
    }

    /**
     * The printable name of an application key code; "" for keys without one.
     */
    public static String nameOf(int keyId) {
        int key = keyId & ~LONG_PRESS;
        String name = key >= 0 && key < NAMES.length ? NAMES[key] : "";
        if ((keyId & LONG_PRESS) != 0 && name.length() > 0) {
            return "hold " + name;
        }
        return name;
    }

    /**
     * Translates a device key code of the canvas into an application key code, or -1.
     */
    public static int fromKeyCode(Canvas canvas, int keyCode) {
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            return keyCode - Canvas.KEY_NUM0;
        }
        switch (keyCode) {
            case Canvas.KEY_STAR:
                return 10;
            case Canvas.KEY_POUND:
                return 11;
            case -6:
                return LEFT_SOFT;
            case -7:
                return RIGHT_SOFT;
            case -8:
                return CLEAR;
            case -36:
                return 26;
            case -37:
                return 27;
        }
        int action;
        try {
            action = canvas.getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return -1;
        }
        switch (action) {
            case Canvas.UP:
                return UP;
            case Canvas.DOWN:
                return DOWN;
            case Canvas.LEFT:
                return LEFT;
            case Canvas.RIGHT:
                return RIGHT;
            case Canvas.FIRE:
                return FIRE;
        }
        return -1;
    }
}
