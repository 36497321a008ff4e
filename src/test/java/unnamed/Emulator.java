package unnamed;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless host, the way a user starts it, and drives it as a
 * user would: it reads the current screen, picks list entries, types into form fields, presses
 * commands and keys. One MIDlet runs per JVM, so each test class runs in its own fork.
 */
final class Emulator {
    static final long WAIT = 20000;

    private Emulator() {
    }

    /**
     * Starts the navigation server stand-in on the port the app's properties name. Another test run
     * on this machine may hold the port for a while, so a busy port is tried again.
     */
    static void startServer() throws Exception {
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            try {
                standin.NavigationServer.start(8760, new java.io.File("stubs/navdata"));
                return;
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    /**
     * Starts the GPS receiver stand-in on the port of the app's gps.url, sending one point of the
     * track file every interval ms; a busy port is tried again, as for the server.
     */
    static void startGps(String trackFile, long interval) throws Exception {
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            try {
                standin.GpsFeeder.start(8761, trackFile, interval);
                return;
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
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

    /** Starts the MIDlet and waits for the start menu. */
    static GridMenu startToMenu() throws InterruptedException {
        start();
        return (GridMenu) waitFor(GridMenu.class);
    }

    /**
     * Starts the navigation server stand-in on a free port and points the started app at it, so
     * that no other test run holds the test up.
     */
    static void startOwnServer() throws Exception {
        int port = standin.NavigationServer.start(0, new java.io.File("stubs/navdata"));
        java.lang.reflect.Field props = App.class.getDeclaredField("props");
        props.setAccessible(true);
        ((java.util.Hashtable) props.get(App.getInstance())).put("server.port", String.valueOf(port));
    }

    /**
     * Starts the MIDlet with its record stores as files in a fresh user.home, so that restart()
     * finds what this run stored, and waits for the start menu.
     */
    static GridMenu startToMenuKeepingRecords() throws Exception {
        System.setProperty("user.home", java.nio.file.Files.createTempDirectory("rms").toString());
        return startOnFiles();
    }

    private static GridMenu startOnFiles() throws InterruptedException {
        Thread host = new Thread() {
            public void run() {
                Headless.main(new String[] {"--rms", "file", "--appclassloader", "system",
                        "com.pellevio.PelleVioBootstrap"});
            }
        };
        host.setDaemon(true);
        host.start();
        return (GridMenu) waitFor(GridMenu.class);
    }

    /**
     * Ends the MIDlet from the start menu with Exit, as the user does, and starts it again on the
     * record stores of startToMenuKeepingRecords. On a phone the process ends there; here the host
     * stays, so the app's forced-exit timer is stopped first.
     */
    static GridMenu restart() throws Exception {
        waitFor(GridMenu.class);
        key(-7);
        waitForTitle("Launcher");
        java.util.Map traces = Thread.getAllStackTraces();
        for (java.util.Iterator i = traces.keySet().iterator(); i.hasNext();) {
            Thread t = (Thread) i.next();
            StackTraceElement[] stack = (StackTraceElement[]) traces.get(t);
            for (int j = 0; j < stack.length; j++) {
                if (stack[j].getClassName().equals(ExitTimer.class.getName())) {
                    t.interrupt();
                }
            }
        }
        return startOnFiles();
    }

    static DisplayAccess display() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        return access == null ? null : access.getDisplayAccess();
    }

    static Displayable current() {
        DisplayAccess d = display();
        return d == null ? null : d.getCurrent();
    }

    /** The BaseScreen (start menu...) hosted on the app's canvas, or null. */
    static BaseScreen screen() {
        Displayable d = current();
        return d instanceof ErrorText ? ((ErrorText) d).getScreen() : null;
    }

    /** Waits until the current displayable, or the screen on the canvas, is of the given class. */
    static Object waitFor(Class type) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT;
        while (System.currentTimeMillis() < end) {
            Object shown = type.isInstance(screen()) ? (Object) screen() : current();
            if (type.isInstance(shown)) {
                return shown;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not shown: " + type.getName() + ", current " + describe());
    }

    /** A condition on the app's state that a test waits for. */
    interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits until the condition holds. */
    static void waitFor(Condition c) throws Exception {
        long end = System.currentTimeMillis() + WAIT;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met, current " + describe());
            }
            Thread.sleep(50);
        }
    }

    /** Waits until a displayable with this title is current (the title of string id, or text). */
    static Displayable waitForTitle(String title) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT;
        while (System.currentTimeMillis() < end) {
            Displayable d = current();
            if (d != null && title.equals(d.getTitle())) {
                return d;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no screen titled " + title + ", current " + describe());
    }

    static Displayable waitForTitle(int stringId) throws InterruptedException {
        return waitForTitle(Resources.getString(stringId));
    }

    /** Picks the entry with this label on the current list, as the select key does. */
    static void choose(String label) throws InterruptedException {
        List list = (List) waitFor(List.class);
        for (int i = 0; i < list.size(); i++) {
            if (label.equals(list.getString(i))) {
                list.setSelectedIndex(i, true);
                display().commandAction(List.SELECT_COMMAND, list);
                return;
            }
        }
        throw new AssertionError("no entry " + label + " in " + describe());
    }

    static void choose(int stringId) throws InterruptedException {
        choose(Resources.getString(stringId));
    }

    /** Presses the command with this label on the current displayable. */
    static void press(String label) {
        Displayable d = current();
        Vector commands = commands(d);
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (label.equals(c.getLabel())) {
                display().commandAction(c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + describe());
    }

    static void press(int stringId) {
        press(Resources.getString(stringId));
    }

    /** Types the text into the first text field of the current form whose label is this. */
    static void type(String label, String text) throws InterruptedException {
        Form form = (Form) waitFor(Form.class);
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            if (item instanceof TextField && label.equals(item.getLabel())) {
                ((TextField) item).setString(text);
                return;
            }
        }
        throw new AssertionError("no field " + label + " in " + describe());
    }

    /** Presses and releases a device key. */
    static void key(int keyCode) {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
    }

    static Vector commands(Displayable d) {
        try {
            Method m = Displayable.class.getDeclaredMethod("getCommands", new Class[0]);
            m.setAccessible(true);
            return (Vector) m.invoke(d, new Object[0]);
        } catch (Exception e) {
            throw new AssertionError(e.toString());
        }
    }

    /** Waits for an alert and returns its text. */
    static String alertText() throws InterruptedException {
        return ((javax.microedition.lcdui.Alert) waitFor(javax.microedition.lcdui.Alert.class)).getString();
    }

    /** Reads a field, also a private one, declared by the object's class or a superclass. */
    static Object field(Object o, String name) throws Exception {
        for (Class c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    /**
     * The choice group on the current form whose label, or (for a box shown without label) first
     * entry, is this text.
     */
    static javax.microedition.lcdui.ChoiceGroup choice(String text) throws InterruptedException {
        Form form = (Form) waitFor(Form.class);
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof javax.microedition.lcdui.ChoiceGroup) {
                javax.microedition.lcdui.ChoiceGroup g = (javax.microedition.lcdui.ChoiceGroup) form.get(i);
                if (text.equals(g.getLabel()) || g.getLabel() == null && text.equals(g.getString(0))) {
                    return g;
                }
            }
        }
        throw new AssertionError("no choice " + text + " in " + describe());
    }

    /**
     * Sets an entry of a choice group on the current form as the user does: the form's item
     * state listener is told of the change.
     */
    static void pick(javax.microedition.lcdui.ChoiceGroup group, int index, boolean on) throws Exception {
        group.setSelectedIndex(index, on);
        Method fire = Form.class.getDeclaredMethod("fireItemStateListener", new Class[] {Item.class});
        fire.setAccessible(true);
        fire.invoke(current(), new Object[] {group});
    }

    static javax.microedition.lcdui.ChoiceGroup choice(int stringId) throws InterruptedException {
        return choice(Resources.getString(stringId));
    }

    /** Waits for a list with an entry that contains the text, and picks that entry. */
    static void chooseLike(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT;
        while (System.currentTimeMillis() < end) {
            if (current() instanceof List) {
                List list = (List) current();
                for (int i = 0; i < list.size(); i++) {
                    if (list.getString(i).indexOf(text) >= 0) {
                        choose(list.getString(i));
                        return;
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no entry like " + text + " in " + describe());
    }

    static void chooseLike(int stringId) throws InterruptedException {
        chooseLike(Resources.getString(stringId));
    }

    /** The current displayable's class, title, commands and entries, for failure messages. */
    static String describe() {
        Displayable d = current();
        if (d == null) {
            return "nothing";
        }
        StringBuffer b = new StringBuffer(d.getClass().getName() + " '" + d.getTitle() + "'");
        Vector commands = commands(d);
        for (int i = 0; i < commands.size(); i++) {
            b.append(" [").append(((Command) commands.elementAt(i)).getLabel()).append(']');
        }
        if (d instanceof javax.microedition.lcdui.Alert) {
            b.append(' ').append(((javax.microedition.lcdui.Alert) d).getString());
        }
        if (d instanceof List) {
            for (int i = 0; i < ((List) d).size(); i++) {
                b.append(" {").append(((List) d).getString(i)).append('}');
            }
        }
        if (screen() != null) {
            b.append(" screen ").append(screen().getClass().getName());
        }
        return b.toString();
    }
}
