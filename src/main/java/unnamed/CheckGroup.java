/*
 * Keeps its own copy of the check states, hands them to the choice group when the item is built
 * and reads the user's choices back into the same array on commit.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Item;

/**
 * A group of check boxes, one per text.
 */
public class CheckGroup extends FormItem {
    private final String[] texts;
    private final boolean[] states;
    private ChoiceGroup group;

    public CheckGroup(String label, String[] texts, boolean[] states) {
        super(label);
        this.texts = texts;
        this.states = new boolean[texts.length];
        // Only texts.length flags are copied, so later changes to the caller's array have no
        // effect; a shorter array throws.
        System.arraycopy(states, 0, this.states, 0, texts.length);
    }

    protected Item createItem() {
        group = new ChoiceGroup(label, Choice.MULTIPLE, texts, null);
        group.setSelectedFlags(states);
        return group;
    }

    void commitSelection() {
        group.getSelectedFlags(states);
    }

    /**
     * One flag per text, in text order.
     */
    public boolean[] getStates() {
        return states;
    }
}
