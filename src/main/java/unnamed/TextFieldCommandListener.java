/*
 * Handles commands on a screen holding a text field. The screen is always dismissed first; the
 * designated command then opens the field's text through the App, and any other command is passed
 * on to the owner.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

 class TextFieldCommandListener implements CommandListener {
    private final Command command;
    private final TextField field;
    private final AppController owner;

    TextFieldCommandListener(AppController owner, Command command, TextField field) {
        this.owner = owner;
        this.command = command;
        this.field = field;
    }

    public void commandAction(Command c, Displayable disp) {
        owner.getScreenManager().dismiss();
        if (c == command) {
            String search = field.getString();
            // Empty text opens nothing, though the screen has already been dismissed.
            if (search.length() > 0) {
                App.getInstance().open(search);
            }
        } else {
            owner.commandAction(c, disp);
        }
    }
}
