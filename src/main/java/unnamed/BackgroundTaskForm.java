/*
 * Runs a navigator's perform step on a worker thread while a form with a status message is on
 * screen, and turns the outcome into a boolean for the caller. show adds the commands, starts the
 * worker and takes the command that the screen manager's show returns. The worker ends its run by
 * sending either dismissCommand or the fail command to the screen manager. A Throwable thrown by
 * perform is handed back through the volatile taskError and reported once show has its command.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

public final class BackgroundTaskForm implements Task, CommandListener {
    private final AppController owner;
    private final Navigator screen;
    private Displayable displayed;
    private Command failCommand;
    private Command optionalCommand;
    /**
     * Sent by the worker after a successful perform; show compares the returned command to it by
     * identity to detect success.
     */
    private final Command dismissCommand = new Command("-", Command.SCREEN, 0);
    private boolean optionalPressed;
    private volatile Throwable taskError;
    private final Worker taskThread;

    private final StatusItem messageItem;
    private final Form form;

    BackgroundTaskForm(AppController owner, Navigator screen, String message,
            String optionalCommand) {
        this.owner = owner;
        this.taskThread = new Worker(this, "BgTask", App.getInstance().getWorkerPriority());
        this.screen = screen;

        if (optionalCommand != null) {
            this.optionalCommand = new Command(optionalCommand, Command.ITEM, 1);
        }

        this.messageItem = new StatusItem(message);
        Item[] items = { messageItem };
        this.screen.setStatusItem(messageItem);
        this.form = new Form("", items);
    }

    public final void commandAction(Command c, Displayable disp) {
        // Any command the user picks while no error is recorded calls cancel on the navigator
        // before the owner handles the command.
        if (taskError == null) {
            screen.cancel();
        }
        owner.commandAction(c, disp);
    }

    @Override
    public final boolean performTask() {
        taskError = null;

        boolean success = true;
        // Stays true if perform throws, so dismissCommand is sent; show checks taskError first, so
        // the error is still reported.
        try {
            success = screen.perform();
        } catch (Throwable t) {
            taskError = t;
        }
        owner.getScreenManager().commandAction(success ? dismissCommand : failCommand, displayed);

        return false;
    }

    @Override
    public final boolean execute() {
        return show(owner.cancelCommand);
    }

    boolean show(Command failCommand) {
        form.addCommand(failCommand);
        if (optionalCommand != null) {
            form.addCommand(optionalCommand);
        }
        form.setCommandListener(this);

        // Both are set before the worker starts, so performTask reads the form and fail command
        // that this call installed.
        displayed = form;
        this.failCommand = failCommand;

        taskThread.start();
        Command c;
        try {
            c = owner.getScreenManager().show(form);
        } catch (Throwable e) {
            // only an Identified failure cancels the screen before propagating
            if (e instanceof Identified) {
                screen.cancel();
            }
            throw e;
        }
        messageItem.stop();

        // A stored error takes precedence over whichever command came back; server errors get
        // their own display.
        Throwable t = taskError;
        if (t != null) {
            if (t instanceof ServerException) {
                owner.showServerError((ServerException) t);
            } else {
                owner.reportError("", t);
            }
            return false;
        }

        if (c == dismissCommand) {
            return true;
        }

        if (c == failCommand) {
            return false;
        }

        // Any other command counts as not done; the flag records whether it was the optional one.
        optionalPressed = c == optionalCommand;
        return false;
    }

    @Override
    public final boolean wasOptionalPressed() {
        return optionalPressed;
    }
}
