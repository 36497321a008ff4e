/*
 * Handles commands on a screen by dismissing it first. The one designated command then opens the
 * fixed target through the App, and any other command is passed on to the owner.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

class ForwardingCommandListener implements CommandListener {
    private final Command command;
    private final String target;
    private final AppController owner;

    ForwardingCommandListener(AppController owner, Command command, String target) {
        this.owner = owner;
        this.command = command;
        this.target = target;
    }

    public void commandAction(Command c, Displayable disp) {
        owner.getScreenManager().dismiss();
        if (c == command) {
            App.getInstance().open(target);
        } else {
            owner.commandAction(c, disp);
        }
    }
}
