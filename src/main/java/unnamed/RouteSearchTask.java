/*
 * Lets the user choose, create and manage the routes held in the application's RouteStore through
 * a series of menus. search and execute show the stored routes framed by a "new route" entry at
 * index 0 and a route-database entry last. A new route's location comes from pickStart or
 * pickFromAddressBook, its label from editLabel, which insists on a label free in the store, and
 * unresolved contacts must also pass the LocationPicker checks. An accepted route is added to the
 * store and saved through saveStore, which reports storage failures instead of throwing them.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class RouteSearchTask extends AbstractPanel {
    /**
     * The database of stored routes.
     */
    private final RouteStore routeStore;

    /**
     * Selector of next address.
     */
    private final LocationPicker planner;

    public RouteSearchTask(AppController app) {
        super(app);
        this.planner = new LocationPicker(app);
        // The store comes from the main controller, the same one isRouteStored reads.
        this.routeStore = App.getInstance().getMainController().getRouteStore();
    }

    /**
     * Commit modifications to persistent storage.
     */
    private void saveStore(RouteStore store) {
        // A failed save is shown to the user and then ignored, so callers carry on as if it had
        // worked.
        try {
            store.save();
        } catch (StorageException x) {
            ErrorMessages.reportFailure(controller, x,
                                               536);
        }
    }

    /**
     * Builds the query dialog.
     * First entry is a handle for specifying a new route, all other entries
     * are the available routes.
     * A handle to the route database is added as the last entry.
     *
     * @param lookup          receives pairs of entry and route for later
     *  lookup of the selected route.
     */
    private MenuEntry[] buildRouteChoices(Contact[] routes,
                                             boolean filterByPosition,
                                             Hashtable lookup) {

        // Clean previous contents of supplied lookup table.
        if (lookup != null) {
            // Clearing keeps entries from an earlier build from mapping to stale routes; execute
            // passes null and looks routes up by position instead.
            lookup.clear();
        }

        MenuEntry[] rawList =
            LocationPicker.buildChoices(controller, routes, filterByPosition, lookup);

        final int rawCount = rawList.length;

        // Two extra slots: the new-route handle at 0 and the database handle at rawCount + 1; with
        // three route entries the list holds five and the database sits at index 4.
        MenuEntry[] list = new MenuEntry[rawCount + 2];
        list[0] =
            new MenuEntry(">>" + Resources.getString(
                                  717) +
        "<<", null, new MenuIcon(controller, Images.NEW_ICON));
        System.arraycopy(rawList, 0, list, 1, rawCount);
        list[rawCount + 1] = new MenuEntry(
            Resources.getString(691), null, new MenuIcon(controller,
                Images.LIST_ICON));

        return list;
    }

    /**
     * Selects a destination from the stored routes.
     *
     * @param header      title of the menu
     * @param source      passed on to the planner if
     *  <code>filterByPosition</code> is set.
     * @return a selected route, otherwise <code>null</code> -- when cancelled.
     */
    public Contact search(
        String header,
        Contact source,
        boolean filterByPosition) {
        // choiceMap is filled with entry-to-route pairs so a selected entry can be turned back
        // into its Contact.
        Hashtable choiceMap = new Hashtable();
        MenuEntry[] choices = buildStoredRouteChoices(filterByPosition, choiceMap);
        Menu m = controller.showMenu(header, choices);
        CommandEntry choice;

        boolean accepted;

        // Repeats until the user cancels, picks a resolved stored route, or a route passes
        // planner.isSelectable.
        do {
            choice = m.select();

            // The user cancelled.
            if (choice.item == null) {
                // A null item is how the menu reports cancellation.
                return null;
            }

            Contact destination = null;

            // First entry 'refers' to specification of a new route.
            if (choice.index == 0) {
                destination = pickStart(filterByPosition);

                if (destination != null) {

                    // A resolved contact only needs a label; an unresolved one also has to pass
                    // planner.isApplicable through labelAndCheck.
                    if (destination.isResolved()) {
                        accepted =
                            editLabel(destination, routeStore);
                    } else {
                        accepted = labelAndCheck(
                                          destination);
                    }

                    // If the new route has been created, then store it
                    // but only return it if it is a valid destination.
                    if (accepted) {
                        // The source is handed on only when filtering by position.
                        if (planner.isSelectable(
                                    header,
                                    destination,
                                    filterByPosition
                                    ? source
                                    : null)) {
                            // A new route is stored only after it is accepted and selectable;
                            // otherwise it is dropped and a fresh menu is shown.
                            routeStore.add(
                                destination);
                            saveStore(routeStore);
                            return destination;
                        } else {
                            // The menu and choiceMap are rebuilt before the next select.
                            choices = buildStoredRouteChoices(filterByPosition,
                                               choiceMap);
                            m = controller.
                                showMenu(header, choices);
                        }

                        // fall out for another iteration.
                    }
                }
            } else if (choice.index == choices.length - 1) {
                // The routes may change on the database screen, so the menu and the map are
                // rebuilt afterwards.
                controller.runTask(490,
                        new RouteDatabaseScreen());
                choices = buildStoredRouteChoices(filterByPosition, choiceMap);
                m = controller.showMenu(header, choices);
            } else {
                // Lookup selected route.
                destination = (Contact) choiceMap.get(choice.item);

                // Resolved destinations are returned directly.
                if (destination.isResolved()) {
                    // Resolved stored routes are returned without a save.
                    return destination;
                }

                // An unresolved stored route must pass the same selectability check; on failure
                // the same menu is shown again.
                if (planner.isSelectable(header,
                                                       destination,
                                                       filterByPosition
                                                       ? source
                                                       : null)) {
                    saveStore(routeStore);
                    return destination;
                }
            }
        } while (true);
    }

    /**
     * Offers the ways of choosing a start location and returns the first non-null Contact that one
     * of them yields, or null on cancel.
     */
    private Contact pickStart(
        boolean filterByPosition) {
        // Prepare choices.
        MenuEntry entryFromCoordinates = new MenuEntry(
            439, null,
            new MenuIcon(controller, Images.POINT_ICON));
        MenuEntry entryFromSearch = new MenuEntry(
            431, null, new MenuIcon(controller,
                Images.SEARCH_ICON));
        MenuEntry entryFromFind = new MenuEntry(
            702, null,
            new MenuIcon(controller, Images.FIND_ICON));
        MenuEntry add = new MenuEntry(
            282, null, new MenuIcon(controller,
                Images.LIST_ICON));
        MenuEntry selectRouteSearchResult = new MenuEntry(
            433, null,
            new MenuIcon(controller, Images.MAP_ICON));
        MenuEntry selectNearAddress = new MenuEntry(
            438);
        MenuEntry selectContactFromAddressbook = new MenuEntry(
            351, null,
            new MenuIcon(controller, Images.CONTACT_ICON));
        Vector entries = new Vector();

        App app = App.getInstance();

        entries.addElement(entryFromCoordinates);

        // entry - from search
        entries.addElement(entryFromSearch);

        // entry - from find dialog
        entries.addElement(entryFromFind);

        // entry - from saved POI lists
        SmsService network = app.getSmsService();

        // The saved-list entry appears only when an SMS service exists and has entries.
        if (network != null && network.hasEntries()) {
            entries.addElement(add);
        }

        MainController mainController = app.getMainController();

        // The map entry appears only while "user.bgmap_visible" is set, which defaults to true.
        if (mainController.getConfigStore().getBoolean("user.bgmap_visible", true)) {
            // entry - from background map
            entries.addElement(selectRouteSearchResult);
        }

        // contact
        entries.addElement(selectContactFromAddressbook);

        MenuEntry[] cmds =
            new MenuEntry[entries.size()];
        entries.copyInto(cmds);

        LocationPicker picker =
            new LocationPicker(controller);
        Menu queryList = controller.showMenu(
                                                Resources.getString(717),
                                                cmds);

        Object selectedCommand;
        Contact result;

        // A sub-dialog that yields null brings the same menu back; only a null item leaves the
        // loop with null.
        do {
            selectedCommand = queryList.select().item;

            if (selectedCommand == null) {
                return null;
            }

            result = null;

            // Selected entries are matched by identity with the objects built above.
            if (selectedCommand == entryFromCoordinates) {
                result = picker.choose(
                    Resources.getString(717),
                    mainController.getRouteStore().getRoutes(
                        false));
            } else if (selectedCommand == entryFromSearch) {
                result = new LocationPicker(controller).
                    pickSearchQuery(Resources.getString(717), filterByPosition);
            } else if (selectedCommand == entryFromFind) {
                result = LocationFactory.newPoint();
            } else if (selectedCommand == add) {
                result = new HistoryScreen(controller)
                    .getEntryFor(Resources.getString(
                                       282));
            } else if (selectedCommand == selectRouteSearchResult) {
                // from background map
                result = RoutePicker.pick(controller,
                                          app.getRouteSettings(),
                                          null);
            } else if (selectedCommand == selectNearAddress) {
                result = LocationFactory.newPlace();
            } else if (selectedCommand == selectContactFromAddressbook) {
                result = pickFromAddressBook(filterByPosition);
            }
        } while (result == null);

        return result;
    }

    /**
     * Selection was from address book.
     */
    private Contact pickFromAddressBook(
        boolean filterByPosition) {
        // Offers location and address-book choices; which ones appear depends on the position
        // state and on filterByPosition.
        MenuEntry selectCurrentPosition = new MenuEntry(
            438);

        MenuEntry selectAddressbookContact =
            new MenuEntry(
                437);
        MenuEntry selectNearPosition =
            new MenuEntry(
                434);
        MenuEntry selectAddressbookOwnData =
            new MenuEntry(
                430);
        MenuEntry[] cmds;
        Vector entries = new Vector();

        App app = App.getInstance();

        LocationProvider provider = app.getLocationProvider();

        // Both position-based entries need a location, and "near position" also needs a last fix
        // that is not at x = 0, y = 0.
        if (app.hasLocation()) {
            entries.addElement(
                selectAddressbookOwnData);

            Fix position =
                provider.getLastPosition(app.getMaxPositionAge());

            if (position.x != 0 || position.y != 0) {
                entries.addElement(selectNearPosition);
            }
        }

        // The current-position entry is left out when results are filtered by position.
        if (!filterByPosition) {
            entries.addElement(
                selectCurrentPosition);
        }

        entries.addElement(
            selectAddressbookContact);
        cmds = new MenuEntry[entries.size()];
        entries.copyInto(cmds);

        Menu queryList = controller.showMenu(
                                                Resources.getString(717),
                                                cmds);


        Object selectedCommand;
        Contact result = null;

        // Loops like pickStart: null from a choice shows the menu again, cancelling returns null.
        do {
            selectedCommand = queryList.select().item;

            if (selectedCommand == null) {
                return null;
            }

            if (selectedCommand == selectCurrentPosition) {
                result = LocationFactory.newPlace();
            } else if (selectedCommand == selectAddressbookContact) {
                result = LocationFactory.fromAddressBook();
            } else if (selectedCommand == selectAddressbookOwnData) {
                result =
                    LocationFactory.currentPosition(app.getLocationProvider(), controller);
            } else if (selectedCommand == selectNearPosition) {
                result = LocationFactory.nearLastPosition(app.getLocationProvider(), controller);
            } else if (selectedCommand == selectNearPosition) {
                return LocationFactory.nearLastPosition(provider, controller);
            }
        } while (result == null);

        return result;
    }

    /**
     * Builds all commands for all stored routes.
     *
     * @param lookup receives pairs of entry and route for later
     *  lookup of the selected route.
     * @see #search(String, Contact, boolean)
     */
    private MenuEntry[] buildStoredRouteChoices(
        boolean filterByPosition,
        Hashtable lookup) {
        // Each call reads the store afresh, so a rebuilt menu shows its current routes.
        Contact[] routes = routeStore.getRoutes(false);

        return buildRouteChoices(routes, filterByPosition, lookup);
    }

    /**
     * Shows the actions for a stored route.
     */
    private Waypoint showRouteActions(Contact destination,
                                                       int position) {
        // Prepare route actions.
        MenuEntry renameInStore = new MenuEntry(
            712);
        // Every action works on this single stored route.
        MenuEntry editInStore = new MenuEntry(
            697);
        MenuEntry eraseFromStore = new MenuEntry(
            696);
        MenuEntry selectBackgroundMap = new MenuEntry(
            758);
        App app = App.getInstance();

        // Prepare command for each route.
        MenuEntry[] cmds = new MenuEntry[4];
        cmds[0] = selectBackgroundMap;
        cmds[1] = renameInStore;
        cmds[2] = editInStore;
        cmds[3] = eraseFromStore;

        Menu m = controller.showMenu(
            destination.getLabel(), cmds);

        Object selectedCommand;

        // Cancelling, a successful edit and erasing all end the dialog with null; renaming and
        // showing the map keep it open.
        do {
            selectedCommand = m.select().item;

            if (selectedCommand == null) {
                return null;
            }

            if (selectedCommand == renameInStore) {
                // The label is changed on the stored contact itself, so the store is marked
                // modified before it is saved.
                if (editLabel(destination, routeStore)) {
                    try {
                        routeStore.markModified();
                        routeStore.save();
                    } catch (StorageException x) {
                        ErrorMessages.reportFailure(controller, x,
                                                           536);
                    }
                    // Shown again so the title carries the new label.
                    m = controller.showMenu(
                        destination.getLabel(), cmds);
                }
                continue;
            } else if (selectedCommand == editInStore) {
                // True from isApplicable ends the dialog; false returns to the action menu.
                if (planner.isApplicable(null,
                        destination)) {
                    return null;
                }
                continue;
            } else if (selectedCommand == eraseFromStore) {
                // Erasing removes the route, saves and ends the dialog.
                routeStore.remove(
                    destination);
                saveStore(routeStore);
                return null;
            } else if (selectedCommand == selectBackgroundMap &&
                       planRoute("", destination, null)) {
                // The map is shown only when planRoute succeeds, which is immediate for resolved
                // routes.
                MapMenu map = new MapMenu(
                    app, controller);
                map.showPlaceWithTitle(destination,
                                               false, true,
                                               Resources.getString(442));
            }
        } while (true);
    }

    /**
     * Requests target and source points and builds a route.
     *
     */
    boolean planRoute(
        String label,
        Contact last,
        Contact source) {
        // Resolved contacts need no planning; others are planned according to their concrete type,
        // and any other type counts as failed.
        if (last.isResolved()) {
            return true;
        }

        if (last instanceof RecordCursor) {
            return new NavigationController(
                controller,
                (RecordCursor) last).navigate(
                    label);
        } else if (last instanceof ContactRecord) {
            return new RouteDialogs(controller).
                planTrip(
                    label, (ContactRecord) last,
                    source);
        } else {
            return false;
        }
    }

    /**
     * The management loop; its only exit is cancellation, which saves the store first.
     */
    public void execute() {
        do {
            Contact[] routes = routeStore.getRoutes(
                false);
            // No lookup table: selections are mapped by index into routes.
            MenuEntry[] choices = buildRouteChoices(
                routes, false, null);

            Menu queries = controller.showMenu(
                Resources.getString(699),
                choices);

            final CommandEntry choicePress = queries.select();

            MenuEntry choice =
                choicePress.item;

            if (choice == null) {
                saveStore(routeStore);
                return;
            }

            // Index 0 is the new-route handle, routes.length + 1 the database, and anything in
            // between is routes[selection - 1]; with two routes, indices 1 and 2 are routes and 3
            // is the database.
            int selection = choicePress.index;
            Contact select = null;

            // first entry is for 'new route' handle
            if (selection == 0) {
                // A picked start is stored further down through storeLocation.
                select = pickStart(false);

                // when a handle for the route database is chosen.
            } else if (selection == routes.length + 1) {
                controller.runTask(490,
                        new RouteDatabaseScreen());
            } else {
                Waypoint ret = showRouteActions(
                    routes[selection - 1], selection -
                    1);

                if (ret == null) {
                    continue;
                }

                // Commit modified list of routes
                saveStore(routeStore);

                // Hand over command to the main list.
                try {
                    new MainMenuController(
                        App.getInstance(), controller).sendEntry(
                        ret);
                } catch (ServerException ex) {
                    controller.showServerError(ex);
                }
            }

            // Only the new-route branch sets select.
            if (select != null) {
                storeLocation(select);
            }
        } while (true);
    }

    /**
     * Picks and stores a destination.
     */
    boolean storeLocation(
        Contact location) {
        // A null location stores nothing and gives false.
        if (location != null) {
            // editLabel renames the contact before isApplicable is checked, so a rejected contact
            // gets its old label back.
            String oldLabel = location.getLabel();
            boolean accepted;

            if (location.isResolved()) {
                accepted = editLabel(location,
                        routeStore);
            } else {
                accepted = labelAndCheck(location);
            }

            if (accepted) {
                // Only an accepted location is added and saved.
                routeStore.add(location);
                saveStore(routeStore);

                return true;
            } else {
                location.setLabel(oldLabel);
            }
        }
        return false;
    }

    private boolean labelAndCheck(
        Contact start) {
        // Short-circuits: isApplicable runs only after a label has been accepted.
        return editLabel(start, routeStore) &&
        planner.isApplicable((String)null, start);
    }

    /**
     * Interactively sets and tests route label.
     *
     * @return false if the dialog was cancelled, otherwise true.
     */
    private boolean editLabel(Contact destination,
                                              RouteStore routeStore) {
        // Obtain initial label.
        String initialLabel = destination.getLabel();
        // Holds the text offered next; after a rejected entry, the user's own input is offered
        // again.
        String label = destination.getLabel();

        String inputLabel;
        InputField field;

        // Iterate until a valid route label is typed (in scope of
        // current route store).
        do {
            // Input is limited to 50 characters, and a null label is shown as empty.
            field = new InputField(
                716, label != null
                ? label
                : "", 50);

            // Cancelling the form returns false and leaves the contact's label untouched.
            if (!controller.showForm(713,
                                new CheckList(field))) {
                return false;
            } else {
                inputLabel = field.getText();

                // Accept an unchanged label or one that is free in the store.
                if (inputLabel.equals(initialLabel) ||
                    routeStore.isLabelFree(inputLabel)) {
                    // Comparing with initialLabel lets the contact keep its own label even when
                    // the store would not call it free.
                    break;
                }
            }

            // Label must be unique.
            controller.showError(300);
            // After the uniqueness error the typed text is shown again for correction.
            label = inputLabel;
        } while (true);

        // The label is set only once it has been accepted.
        destination.setLabel(inputLabel);

        return true;
    }

    /**
     * Returns true if the target is one of the stored routes.
     */
    public static boolean isRouteStored(Contact target) {
        // Compares with equals against each stored route in turn; an empty store gives false, and
        // target must not be null.
        RouteStore routeStore =
            App.getInstance().getMainController().getRouteStore();

        Contact[] routes = routeStore.getRoutes(false);

        for (int i = 0; i < routes.length; i++) {
            if (target.equals(routes[i])) {
                return true;
            }
        }

        return false;
    }

}
