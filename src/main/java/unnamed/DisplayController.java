package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Owns the display. show(d) is modal: it makes d current and blocks the calling thread until a
 * command for d arrives through commandAction; nested shows form a stack, and the screen below
 * comes back when the top one ends. On the UI event thread show cannot wait, so there it only
 * shows d. It also keeps the backlight mode and hosts the canvas screens.
 */
public class DisplayController implements ScreenOwner, WorkerHost, Runnable {
    private final Display display;
    private final Vector stack = new Vector();
    private final Hashtable answers = new Hashtable();
    private final BacklightController backlight = new BacklightController(this);
    private final ErrorText canvas;
    private volatile Thread eventThread;
    private int backlightMode;
    private int brightness = 100;

    public DisplayController(Display display) {
        this.display = display;
        this.canvas = new ErrorText(display);
        display.callSerially(this);
    }

    /**
     * Runs once on the event thread to learn which thread it is.
     */
    public void run() {
        eventThread = Thread.currentThread();
    }

    public Command show(Displayable d) {
        if (Thread.currentThread() == eventThread) {
            if (d instanceof Alert) {
                display.setCurrent((Alert) d, display.getCurrent());
            } else {
                display.setCurrent(d);
            }
            return null;
        }
        synchronized (this) {
            stack.addElement(d);
            display.setCurrent(d);
            try {
                while (!answers.containsKey(d)) {
                    wait();
                }
            } catch (InterruptedException e) {
                answers.put(d, d);
            }
            Object answer = answers.remove(d);
            stack.removeElement(d);
            if (!stack.isEmpty()) {
                display.setCurrent((Displayable) stack.lastElement());
            }
            return answer instanceof Command ? (Command) answer : null;
        }
    }

    /**
     * Shows a dialog that handles its own commands, without waiting.
     */
    public void show(RequestDialog dialog) {
        display.setCurrent(dialog.getDisplayable());
    }

    /**
     * Ends the modal show of d with c. A command that arrives before d is shown (a worker may
     * finish first) is kept and ends the next show of d at once.
     */
    public synchronized void commandAction(Command c, Displayable d) {
        answers.put(d, c == null ? (Object) d : c);
        notifyAll();
    }

    /**
     * Ends the top modal screen with no command.
     */
    public synchronized void dismiss() {
        if (!stack.isEmpty()) {
            Object d = stack.lastElement();
            answers.put(d, d);
            notifyAll();
        }
    }

    /**
     * Delivers c as if it was chosen on the canvas screen s.
     */
    public void handle(Command c, BaseScreen s) {
        if (canvas.getScreen() == s) {
            commandAction(c, canvas);
        }
    }

    /**
     * Hosts s on the canvas and shows it modally; returns the command that ends it.
     */
    Command showScreen(BaseScreen s, AppController listener) {
        canvas.setScreen(s);
        canvas.setCommandListener(listener);
        Command c = show(canvas);
        canvas.setScreen(null);
        return c;
    }

    /**
     * Brings the canvas back over a pop-up that covers it.
     */
    void closeOverlays() {
        Displayable current = display.getCurrent();
        if (current instanceof Alert && stack.contains(canvas)) {
            display.setCurrent(canvas);
        }
    }

    /**
     * Shows the top modal screen again after the application was paused.
     */
    synchronized void resume() {
        if (!stack.isEmpty()) {
            display.setCurrent((Displayable) stack.lastElement());
        }
    }

    public Display getDisplay() {
        return display;
    }

    /**
     * A background worker failed: its error is shown over the current screen.
     */
    public void workerFailed(Worker worker, Throwable error) {
        Alert alert = new Alert(worker.getName(), error.toString(), null, null);
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert, display.getCurrent());
    }

    /**
     * 0 = the phone's own backlight, 1 = kept on, 2 = switched off to save power.
     */
    public int getBacklightMode() {
        return backlightMode;
    }

    public synchronized void setBacklightMode(int mode) {
        backlightMode = mode;
        if (mode == 1) {
            backlight.start(brightness);
        } else {
            backlight.start(mode == 2 ? 0 : -1);
        }
    }

    public int getBrightness() {
        return brightness;
    }

    public synchronized void setBrightness(int percent) {
        brightness = percent;
        if (backlightMode == 1) {
            backlight.start(percent);
        }
    }
}
