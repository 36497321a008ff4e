/*
 * Shows trip preference dialogs and saves the answers to the shared PreferenceRegistry. execute
 * loops over a menu of four options until it is cancelled, each option opening a single form. The
 * trip-type and paid-road dialogs, called with force false, appear only while their own enabled
 * setting is true, and each form has a checkbox that writes that setting. The two rerouting
 * toggles also pass the new value to RouteSettings.
 */
package unnamed;

public class TripOptionsPanel extends AbstractPanel {
    private final MainController session;
    /**
     * Preference store of the main controller, captured once at construction.
     */
    private final PreferenceRegistry settings;

    public TripOptionsPanel(AppController platform) {
        super(platform);
        session = App.getInstance().getMainController();
        settings = session.getConfigStore();
    }

    public void execute() {
        MenuEntry typeItem = new MenuEntry(665);
        MenuEntry paidItem = new MenuEntry(671);
        MenuEntry rerouteItem = new MenuEntry(17);
        MenuEntry europeReroute = new MenuEntry(130);

        MenuEntry[] items = new MenuEntry[]{
            typeItem, paidItem, rerouteItem, europeReroute
        };

        Menu menu = ui.showMenu(Resources.getString(675), items);

        while (true) {
            // Dialogs are opened with force true, so their enabled settings do not hide them here.
            CommandEntry event = menu.select();
            if (event.item == null) {
                return;
            }
            if (event.item == typeItem)
                showTripTypeDialog(true);
            else if (event.item == paidItem)
                showAvoidPaidRoadsDialog(true);
            else if (event.item == rerouteItem)
                toggleAutoRerouting();
            else if (event.item == europeReroute) {
                toggleEuropeanRerouting();
            }
        }
    }

    /**
     * Returns false only when the form is cancelled, true when accepted or not shown; only changed
     * values are written.
     */
    public boolean showTripTypeDialog(boolean force) {
        if (settings.getBoolean(
                "user.trip_type_dialog_enabled", true) || force) {
            ChoiceField tripTypeList = buildTripTypeChoice(325);
            CheckItem tripTypeShow = flagFromSetting(
                    settings, "user.trip_type_dialog_enabled", "");
            if (!ui.showForm(
                    675,
                    new CheckList(tripTypeList).
                    add(tripTypeShow))) {
                return false;
            }
            if (tripTypeList.isChanged())
                saveTripType(settings, tripTypeList);
            if (tripTypeShow.isChanged())
                tripTypeShow.saveTo(
                        settings,
                        "user.trip_type_dialog_enabled");
        }
        return true;
    }

    /**
     * Same gating as the trip-type dialog, but on acceptance both values are written whether
     * changed or not.
     */
    public boolean showAvoidPaidRoadsDialog(boolean force) {
        if (settings.getBoolean(
                "settings.trip.avoidpaidroads_dialog_enabled",
                true) || force) {
            CheckItem avoidPaidRoads = avoidPaidRoadsFlag(settings);
            CheckItem avoidPaidRoadsShow = flagFromSetting(settings,
                    "settings.trip.avoidpaidroads_dialog_enabled",
                    "");
            if (!ui.showForm(675,
                    new CheckList(avoidPaidRoads)
                    .add(avoidPaidRoadsShow))) {
                return false;
            }
            avoidPaidRoads.saveTo(settings, "settings.trip.avoidpaidroads");
            avoidPaidRoadsShow.saveTo(settings,
                    "settings.trip.avoidpaidroads_dialog_enabled");
        }
        return true;
    }

    public void toggleAutoRerouting() {
        RouteSettings routeSettings = App.getInstance().getRouteSettings();
        CheckItem check = new CheckItem(
                17,
                380,
                settings.getBoolean(
                        "user.autorerouting_enabled", true));
        // The preference and RouteSettings are updated together and only on change, so they stay
        // in step; the default is enabled.
        if (ui.showForm(675, new CheckList(check))) {
            if (check.isChanged()) {
                settings.putBoolean("user.autorerouting_enabled", check.isChecked());
                routeSettings.setAutoRerouting(check.isChecked());
            }
        }
    }

    public void toggleEuropeanRerouting() {
        RouteSettings routeSettings = App.getInstance().getRouteSettings();
        // Unlike auto-rerouting, this setting defaults to off.
        boolean current = settings.getBoolean("user.european_autorerouting_enabled", false);
        CheckItem check = new CheckItem(
                130,
                380, current);
        if (ui.showForm(675, new CheckList(check))) {
            if (check.isChanged()) {
                settings.putBoolean("user.european_autorerouting_enabled", check.isChecked());
                routeSettings.setEuropeanRerouting(check.isChecked());
            }
        }
    }

    private static CheckItem avoidPaidRoadsFlag(PreferenceRegistry settings) {
        return new CheckItem(672,
                380,
                settings.getBoolean("settings.trip.avoidpaidroads", false));
    }

    /**
     * Missing keys read as true, so a gated dialog keeps showing until its stored value is set
     * false.
     */
    private static CheckItem flagFromSetting(PreferenceRegistry settings,
                                             String key,
                                             String description) {
        boolean current = settings.getBoolean(key, true);
        return new CheckItem(description,
                Resources.getString(492), current);
    }

    /**
     * Shows trip type and paid roads in one form; the type is written only if changed, the
     * paid-road flag always on acceptance.
     */
    public void editTripOptions() {
        ChoiceField tripType = buildTripTypeChoice(325);
        CheckItem paidRoads = avoidPaidRoadsFlag(settings);

        CheckList list = new CheckList(tripType);
        list.add(paidRoads);
        if (ui.showForm(675, list)) {
            saveTripType(settings, tripType);
            paidRoads.saveTo(settings, "settings.trip.avoidpaidroads");
        }
    }

    /**
     * Preselects the type whose id equals stored user.trip_type (default 0); with no match the
     * first entry is used, with duplicate ids the last. Stored id 7 with type ids [3, 7] selects
     * index 1.
     */
    private ChoiceField buildTripTypeChoice(int field) {
        TripTypes tripTypes = session.getTripTypes();
        int current = (int) settings.getLong("user.trip_type", 0L);
        TripType[] types = tripTypes.getTypes();
        String[] names = new String[types.length];

        int index = 0;
        for (int i = 0; i < types.length; i++) {
            TripType type = types[i];
            names[i] = type.name;
            if (type.id == current) {
                index = i;
            }
        }

        return new ChoiceField(field, names, index);
    }

    private void saveTripType(PreferenceRegistry settings, ChoiceField tripType) {
        // Writes nothing unless the choice changed and has a selection; the stored value is the
        // type's id, not its menu index.
        if (tripType != null && tripType.isChanged() && tripType.getSelectedItem() != null) {
            TripTypes tripTypes = session.getTripTypes();
            int index = tripType.getSelectedIndex();
            settings.putLong("user.trip_type",
                    tripTypes.getTypes()[index].id);
        }
    }
}
