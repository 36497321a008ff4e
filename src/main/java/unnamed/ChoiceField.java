/*
 * Keeps a private copy of a string list and a chosen index, shown as an exclusive ChoiceGroup.
 * createItem builds that group and must run before commitSelection or replaceItems, which both use
 * it. commitSelection reads the group's choice back into selectedIndex and then, if a listener is
 * set, passes it the new index and item.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Item;

public class ChoiceField extends FormItem {
    private String[] items;

    private int selectedIndex;

    /**
     * Start index, kept so isChanged can compare against it: built with 2, moved to 0 and back to
     * 2, isChanged is false.
     */
    private final int initialIndex;

    private ChoiceGroup choiceGroup;


    public ChoiceField(int labelId, String[] items, int selectedIndex) {
        this(Resources.getString(labelId), items, selectedIndex);
    }


    public ChoiceField(String label, String[] items, int selectedIndex) {
        super(label);

        int length = items.length;
        this.selectedIndex = selectedIndex;
        this.initialIndex = selectedIndex;
        this.items = new String[length];

        System.arraycopy(items, 0, this.items, 0, length);
    }


    void commitSelection() {
        selectedIndex = choiceGroup.getSelectedIndex();

        ChoiceListener cl = this.listener;

        if (cl != null) {
            cl.onIndexChanged(selectedIndex);
            cl.onItemChanged(getSelectedItem());
        }
    }


    protected Item createItem() {
        int length = items.length;

        choiceGroup = new ChoiceGroup(label, Choice.EXCLUSIVE);

        for (int i = 0; i < length; i++) {
            choiceGroup.append(items[i], null);
        }

        // An out-of-range index such as -1 is not applied to the group.
        if (0 <= selectedIndex && selectedIndex < length) {
            choiceGroup.setSelectedIndex(selectedIndex, true);
        }

        choiceGroup.setFitPolicy(ChoiceGroup.TEXT_WRAP_ON);

        return choiceGroup;
    }


    public String getSelectedItem() {
        return (0 <= selectedIndex && selectedIndex < items.length) ? items[selectedIndex] : null;
    }


    public int getSelectedIndex() {
        return selectedIndex;
    }


    public boolean isChanged() {
        return selectedIndex != initialIndex;
    }


    /**
     * Only the stored copy changes while selectedIndex stays, so getSelectedItem returns null once
     * the index points past the new end.
     */
    public void setItems(String[] items) {
        int length = items.length;

        this.items = new String[length];
        System.arraycopy(items, 0, this.items, 0, length);
    }


    public void replaceItems(String[] items) {
        setItems(items);

        choiceGroup.deleteAll();

        for (int i = 0; i < items.length; i++) {
            choiceGroup.append(items[i], null);
        }
    }
}
