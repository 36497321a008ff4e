package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * The alert that announces a received place. Its commands open the received messages, save the
 * place or show it on the map; any other command just closes it. The chosen job runs on a thread
 * of its own, as dialogs block their caller.
 */
public class RequestDialogImpl implements RequestDialog, CommandListener, Runnable {
    private final AbstractNetworkScreen owner;
    private final Alert alert;
    private final Command historyCommand;
    private final Command saveCommand;
    private final Command mapCommand;
    private final Contact place;
    private Command chosen;

    public RequestDialogImpl(AbstractNetworkScreen owner, Alert alert, Command historyCommand,
            Command saveCommand, Contact place, Command mapCommand) {
        this.owner = owner;
        this.alert = alert;
        this.historyCommand = historyCommand;
        this.saveCommand = saveCommand;
        this.place = place;
        this.mapCommand = mapCommand;
        alert.setCommandListener(this);
    }

    public Displayable getDisplayable() {
        return alert;
    }

    public void commandAction(Command c, Displayable d) {
        synchronized (this) {
            if (chosen != null) {
                return;
            }
            chosen = c;
        }
        new Thread(this, owner.getName()).start();
    }

    public void run() {
        App app = App.getInstance();
        AppController ui = app.getUi();
        if (chosen == historyCommand) {
            new HistoryScreen(ui).showHistory(true);
        } else if (chosen == saveCommand) {
            LocationPicker.saveItem(ui, place);
        } else if (chosen == mapCommand) {
            new MapMenu(app, ui).showPlace(place, false, false);
        }
        ui.getScreenManager().resume();
    }
}
