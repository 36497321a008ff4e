package unnamed;

/**
 * The road classes on which warnings are spoken, and which of them the user ticked. The ticks are
 * kept in the preference "user.warn_roads" as one '1' or '0' per class; all are on by default.
 */
public class RoadList {
    private static final int[] NAME_IDS = {852, 853, 854, 855};
    private static final String KEY = "user.warn_roads";

    private final PreferenceRegistry settings;

    public RoadList(PreferenceRegistry settings) {
        this.settings = settings;
    }

    public String[] getItems() {
        String[] items = new String[NAME_IDS.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = Resources.getString(NAME_IDS[i]);
        }
        return items;
    }

    public boolean[] getSelection() {
        String s = settings.getString(KEY, "");
        boolean[] ticks = new boolean[NAME_IDS.length];
        for (int i = 0; i < ticks.length; i++) {
            ticks[i] = i >= s.length() || s.charAt(i) == '1';
        }
        return ticks;
    }

    /**
     * Stores the ticks; false when there is not one per road class.
     */
    public boolean apply(boolean[] states) {
        if (states.length != NAME_IDS.length) {
            return false;
        }
        StringBuffer sb = new StringBuffer(states.length);
        for (int i = 0; i < states.length; i++) {
            sb.append(states[i] ? '1' : '0');
        }
        settings.putString(KEY, sb.toString());
        return true;
    }
}
