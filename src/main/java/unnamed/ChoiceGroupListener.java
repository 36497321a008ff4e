/*
 * Turns any state change of one watched ChoiceGroup into the owner's selectCommand on the given
 * form, as if the user had picked that command; changes to other items on the form are ignored.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

class ChoiceGroupListener implements ItemStateListener {
    private final ChoiceGroup choiceGroup;
    private final Form form;
    private final AppController owner;

    ChoiceGroupListener(AppController owner, ChoiceGroup choiceGroup, Form form) {
        this.owner = owner;
        this.choiceGroup = choiceGroup;
        this.form = form;
    }

    public void itemStateChanged(Item item) {
        if (item == choiceGroup) {
            owner.commandAction(owner.selectCommand, form);
        }
    }
}
