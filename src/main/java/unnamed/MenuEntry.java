package unnamed;

/**
 * One menu line: its label, the object it runs or stands for, and an optional icon. Entries are
 * told apart by identity.
 */
public class MenuEntry {
    private final String label;
    private final Object action;
    private final MenuIcon icon;

    public MenuEntry(int labelId) {
        this(Resources.getString(labelId), null, null);
    }

    public MenuEntry(int labelId, Object action) {
        this(Resources.getString(labelId), action, null);
    }

    public MenuEntry(int labelId, Object action, MenuIcon icon) {
        this(Resources.getString(labelId), action, icon);
    }

    public MenuEntry(String label) {
        this(label, null, null);
    }

    public MenuEntry(String label, Object action, MenuIcon icon) {
        this.label = label;
        this.action = action;
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public Object getAction() {
        return action;
    }

    public MenuIcon getIcon() {
        return icon;
    }
}
