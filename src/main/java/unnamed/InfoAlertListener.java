/*
 * On its one item command, shows an information alert titled with the item's label and holding the
 * text that the labels table maps that Item to; other commands are ignored.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

class InfoAlertListener implements ItemCommandListener {
    private final Command command;
    private final Hashtable labels;
    private final AppController owner;

    InfoAlertListener(AppController owner, Command command, Hashtable labels) {
        this.owner = owner;
        this.command = command;
        this.labels = labels;
    }

    public void commandAction(Command c, Item item) {
        if (c == command) {
            String text = (String)labels.get(item);
            Alert alert = new Alert(item.getLabel(), text, null, AlertType.INFO);
            // FOREVER keeps the alert up until the user dismisses it instead of timing out.
            alert.setTimeout(Alert.FOREVER);
            owner.getScreenManager().show(alert);
        }
    }
}
