/*
 * Builds a settings form from stored preferences and shows it through dialogs.showForm. Only when
 * that returns true does it write the chosen backlight mode to the display and preferences, save
 * the three check items, and store each font-size index the user changed. A map redraw is
 * requested once, and only when at least one font size changed.
 */
package unnamed;

public class MapSettingsScreen extends AbstractPanel {

    /**
     * Its backlight mode preselects the first field, and it receives the mode chosen after
     * confirmation.
     */
    private final DisplayController display;
    /**
     * Configuration store of the main controller; each field reads its start value here and writes
     * back under the same key.
     */
    private final PreferenceRegistry preferences;

    public MapSettingsScreen(AppController app) {
        super(app);
        App instance = App.getInstance();
        this.display = instance.getDisplay();
        this.preferences = instance.getMainController().getConfigStore();
    }

    public void execute() {
        CheckList group = new CheckList();

        // Preselected with the display's current backlight mode; the selected index is interpreted
        // after confirmation.
        ChoiceField backlightModeInput = createBacklightItem();
        group.add(backlightModeInput);

        VolumeSlider backlightControl = null;

        // Each check item starts from its stored boolean, which defaults to true when the key is
        // absent.
        CheckItem dayNightTheme = new CheckItem(20, 380,
                preferences.getBoolean("user.day_night_switching", true));
        dayNightTheme.setHelpId(19);
        group.add(dayNightTheme);

        CheckItem enable3dMode = new CheckItem(506, 509,
                preferences.getBoolean("user.3d_view", true));
        group.add(enable3dMode);

        CheckItem showMyPoints = new CheckItem(563, 509,
                preferences.getBoolean("map.show.my_points", true));
        group.add(showMyPoints);

        // All six font fields share the same three labels and store the selected index as a long.
        // Distance, street bar, odometer and highlighted POI sizes default to index 1, street
        // labels and POIs to 0.
        ChoiceField distanceFontInput = new ChoiceField(
                137,
                new String[]{Resources.getString(144), Resources
                        .getString(143), Resources.getString(142)},
                (int) preferences.getLong("map.distance.font.size", 1));
        group.add(distanceFontInput);

        ChoiceField streetBarFontInput = new ChoiceField(
                145,
                new String[]{Resources.getString(144), Resources
                        .getString(143), Resources.getString(142)},
                (int) preferences.getLong("map.streetbar.font.size", 1));
        group.add(streetBarFontInput);

        ChoiceField odometerFontInput = new ChoiceField(
                140,
                new String[]{Resources.getString(144), Resources
                        .getString(143), Resources.getString(142)},
                (int) preferences.getLong("map.odometer.font.size", 1));
        group.add(odometerFontInput);

        ChoiceField streetLabelFontInput = new ChoiceField(
                139,
                new String[]{Resources.getString(144), Resources
                        .getString(143), Resources.getString(142)},
                (int) preferences.getLong("map.street.label.font.size", 0));
        group.add(streetLabelFontInput);

        ChoiceField poiFontInput = new ChoiceField(140 + 1,
                new String[]{Resources.getString(144), Resources
                        .getString(143), Resources.getString(142)},
                (int) preferences.getLong("map.poi.font.size", 0));
        group.add(poiFontInput);

        ChoiceField highlightedPoiFontInput = new ChoiceField(
                138,
                new String[]{Resources.getString(144), Resources
                        .getString(143), Resources.getString(142)},
                (int) preferences.getLong("map.highlighted.poi.font.size", 1));
        group.add(highlightedPoiFontInput);

        // A false result from showForm leaves every preference untouched.
        if (dialogs.showForm(518, group)) {
            if (backlightModeInput != null) {
                int selected = backlightModeInput.getSelectedIndex();
                display.setBacklightMode(selected);
                // Shutdown is stored as true only for index 2; choosing 1 stores shutdown false
                // and keep_backlight true.
                preferences.putBoolean("user.backlight_shutdown",
                        selected == 2);
                // Index 2 has no case, so keep_backlight keeps its previous value.
                switch (selected) {
                    case 0:
                        preferences.putBoolean("user.keep_backlight", false);
                        break;
                    case 1:
                        preferences.putBoolean("user.keep_backlight", true);
                        break;
                }
            }

            if (backlightControl != null && backlightControl.isChanged()) {
                display.setBrightness(10 * backlightControl.getValue());
                applyBacklight();
            }

            // saveTo writes each check item's state under the key it was loaded from.
            dayNightTheme.saveTo(preferences, "user.day_night_switching");
            enable3dMode.saveTo(preferences, "user.3d_view");
            showMyPoints.saveTo(preferences, "map.show.my_points");

            // Font sizes are written only when their field reports a change, and this flag
            // collects those changes so the map is redrawn once rather than once per field.
            boolean fontChanged = false;
            if (distanceFontInput.isChanged()) {
                preferences.putLong("map.distance.font.size",
                        distanceFontInput.getSelectedIndex());
                fontChanged = true;
            }
            if (streetBarFontInput.isChanged()) {
                preferences.putLong("map.streetbar.font.size",
                        streetBarFontInput.getSelectedIndex());
                fontChanged = true;
            }
            if (odometerFontInput.isChanged()) {
                preferences.putLong("map.odometer.font.size",
                        odometerFontInput.getSelectedIndex());
                fontChanged = true;
            }
            if (streetLabelFontInput.isChanged()) {
                preferences.putLong("map.street.label.font.size",
                        streetLabelFontInput.getSelectedIndex());
                fontChanged = true;
            }
            if (poiFontInput.isChanged()) {
                preferences.putLong("map.poi.font.size",
                        poiFontInput.getSelectedIndex());
                fontChanged = true;
            }
            if (highlightedPoiFontInput.isChanged()) {
                preferences.putLong("map.highlighted.poi.font.size",
                        highlightedPoiFontInput.getSelectedIndex());
                fontChanged = true;
            }

            // Requested only after every preference write above has run.
            if (fontChanged)
                App.getInstance().getMapView().requestRedraw();
        }
    }

    private void applyBacklight() {
        // Stores the brightness read back from the display rather than the value passed to
        // setBrightness.
        preferences.putLong("user.backlight_brightness", display.getBrightness());
    }

    /**
     * Preselects the display's current mode. Label order must match the indices 0, 1 and 2 that
     * execute() interprets.
     */
    public ChoiceField createBacklightItem() {
        int lightMode = display.getBacklightMode();
        String[] labels = new String[]{Resources.getString(379),
                Resources.getString(380), Resources.getString(18)};
        ChoiceField item = new ChoiceField(736, labels, lightMode);
        // The help text joins two resource strings on separate lines.
        item.setHelpText(Resources.getString(737) + '\n'
                + Resources.getString(733));
        return item;
    }

}
