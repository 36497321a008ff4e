package unnamed;

import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless host, the way a user starts it, and reads what it
 * shows. One MIDlet runs per JVM, so each test class runs in its own fork.
 */
final class Emulator {
    private Emulator() {
    }

    static void start() {
        Thread host = new Thread() {
            public void run() {
                Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                        "com.pellevio.PelleVioBootstrap"});
            }
        };
        host.setDaemon(true);
        host.start();
    }

    static Displayable current() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        if (access == null || access.getDisplayAccess() == null) {
            return null;
        }
        return access.getDisplayAccess().getCurrent();
    }

    /** The start menu or another BaseScreen hosted on the app's canvas, or null. */
    static BaseScreen screen() {
        Displayable d = current();
        return d instanceof ErrorText ? ((ErrorText) d).getScreen() : null;
    }

    /** Waits up to the given time until the current screen is of the given class. */
    static Object waitFor(Class type, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Object shown = type.isInstance(screen()) ? (Object) screen() : current();
            if (type.isInstance(shown)) {
                return shown;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("not shown: " + type.getName() + ", current " + current());
    }
}
