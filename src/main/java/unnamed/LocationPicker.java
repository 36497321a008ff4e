/*
 * Lets the user pick a location through a top menu of sources: saved places, free-text search, a
 * new point, route search, history, the map, and a "more" submenu with contacts, places and
 * positions. The four public entry points all call showSourceMenu and differ only in the touch,
 * gpsOnly and planOnly flags, which decide which entries appear and how later dialogs behave. A
 * search result list is built by buildMenu, sorted through this class's own compare, and mapped
 * back to its record by a running index. A chosen result is checked by isApplicable and
 * isSelectable, recorded in the city database and history, then stored by saveItem.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Serves as its own ItemComparator so that buildMenu can sort search hits without a separate
 * comparator object.
 */
public class LocationPicker implements ItemComparator {
    /**
     * Controller that gives access to the config store and the point cache; it is fetched once
     * when the picker is built.
     */
    private final MainController prefs;
    private final AppController ui;

    public LocationPicker(AppController ui) {
        this.ui = ui;
        prefs = App.getInstance().getMainController();
    }

    /**
     * Orders SortedItem values by primary, then by secondary, using subtraction, so only the sign
     * of the result matters. For example, primaries 3 and 5 give -2, so x sorts first; equal
     * primaries fall through to the secondary values.
     */
    public int compare(Object a, Object b) {
        SortedItem x = (SortedItem) a;
        SortedItem y = (SortedItem) b;
        int cmp = x.primary - y.primary;
        if (cmp != 0) {
            return cmp;
        }
        return x.secondary - y.secondary;
    }

    /**
     * Same as pickWithDefault with no default, except touch is true. That leaves out the place
     * item in the submenu and adds the empty item there.
     */
    Contact pick(String title) {
        return showSourceMenu(title, null, true, false, false);
    }

    /**
     * The isDestination flag is passed on as planOnly. In the submenu this limits the
     * current-position entry to the gpsOnly case and hides the last-position entry.
     */
    public Contact pickWithDefault(String title, Contact defaultLoc, boolean isDestination) {
        return showSourceMenu(title, defaultLoc, false, false, isDestination);
    }

    /**
     * gpsOnly is set, so the map entry is left out of the top menu. browseNearby below also sets
     * planOnly.
     */
    public Contact browse(String title) {
        return showSourceMenu(title, null, false, true, false);
    }

    public Contact browseNearby(String title) {
        return showSourceMenu(title, null, false, true, true);
    }

    /**
     * Turns search results into a sorted menu and loops until the user confirms a hit or cancels.
     * Each hit gets a running index idx in the order the cursors are walked. After sorting, that
     * index is used to walk the cursors again and find the same record, so both walks must visit
     * the results in the same order.
     */
    private Contact buildMenu(ObjectListRecord results) {
        StringBuffer labelBuf = new StringBuffer();
        Vector entries = new Vector();
        int idx = 0;
        CityDatabase cityDb = App.getInstance().getMainController().getCityDatabase();
        // Every list in the result record is walked with its own cursor, and the hits from all
        // lists go into one menu.
        for (int i = 0; i < results.count(); i++) {
            Resource list = results.itemAt(i);
            RecordItem it = list.createCursor();
            while (it.hasMore()) {
                labelBuf.setLength(0);
                int dist = it.getDistance();
                // A negative distance means none is known, so no "(distance) " prefix is added to
                // the label.
                if (dist >= 0) {
                    NodeFormatter.appendDistance(labelBuf.append('('), dist).append(')').append(' ');
                }
                MenuIcon icon = null;
                Contact src = it.getContact();
                if (src instanceof ContactRecord) {
                    ContactRecord r = (ContactRecord) src;
                    CityEntry city = cityDb.lookupCity(r.getCountryCode(), r.getId());
                    if (city != null) {
                        icon = new MenuIcon(ui, city.getIconPath());
                    }
                    // Falls back to the generic address icon when there is no city entry or its
                    // icon has zero size.
                    if (icon == null || icon.size() == 0) {
                        icon = new MenuIcon(ui.getImage(Images.ADDRESS));
                    }
                } else if (src instanceof RecordCursor) {
                    RecordCursor rec = (RecordCursor) src;
                    if (rec.isCity()) {
                        icon = new MenuIcon(ui.getImage(Images.CITY));
                    } else {
                        icon = new MenuIcon(ui.getImage(Images.POINT));
                    }
                }
                labelBuf.append(it);
                // The label is copied out with toString before labelBuf is reused for the next
                // hit.
                entries.addElement(new SortedItem(new MenuEntry(labelBuf.toString(), null, icon), idx++, it.getSecondary(), it.getPrimary()));
                it.advance();
            }
        }
        // With no hits at all, message 718 is shown and null is returned without opening a menu.
        if (entries.isEmpty()) {
            ui.showMessage(718);
            return null;
        }
        SortedItem[] arr = new SortedItem[entries.size()];
        entries.copyInto(arr);
        // Only the sorted copy is reordered. SortedItem.index still holds each hit's original
        // position, which the lookup below relies on.
        ListUtil.sort(arr, this);
        MenuEntry[] menuItems = new MenuEntry[entries.size()];
        for (int i = 0; i < menuItems.length; i++) {
            menuItems[i] = arr[i].item;
        }
        // An extra map command is attached to the result menu. Choosing it shows the hit on the
        // map instead of confirming it.
        Command mapCmd = new Command(Resources.getString(640), 8, 2);
        Menu menu = ui.showMenu(Resources.getString(707), menuItems, new Command[]{mapCmd});
        events:
        while (true) {
            // A null item means the menu was cancelled, and the whole search returns null.
            CommandEntry e = menu.select();
            if (e.item == null) {
                return null;
            }
            // e.index is the position in the sorted menu. arr turns it back into the walk-order
            // index, which is then matched by counting hits below.
            int accept = arr[e.index].index;
            int counter = 0;
            // Walks the cursors in the same order as the build loop. For example, with lists of 2
            // and 3 hits, index 3 falls on the second hit of the second list.
            for (int i = 0; i < results.count(); i++) {
                RecordItem it = results.itemAt(i).createCursor();
                while (it.hasMore()) {
                    if (accept == counter++) {
                        Contact chosen = it.getContact();
                        // A ContactRecord is touched in the city database and pushed to history
                        // before the command is checked, so viewing it on the map records it too.
                        if (chosen instanceof ContactRecord) {
                            App app = App.getInstance();
                            CityDatabase items = app.getMainController().getCityDatabase();
                            items.touch(((ContactRecord) chosen).getId());
                            HistoryList hl = app.getMainController().getHistory();
                            try {
                                app.getRouteSettings().save();
                                hl.push(hl.top());
                            } catch (StorageException ignore) {
                            }
                        }
                        // After the map view, the result menu is shown again rather than
                        // returning.
                        if (e.command == mapCmd) {
                            RoutePicker.pick(ui, App.getInstance().getRouteSettings(), new Fix(chosen));
                            continue events;
                        }
                        // A null from the confirmation dialog also sends control back to the
                        // result menu.
                        Contact result = matchesFilter(chosen, ui);
                        if (result != null) {
                            return result;
                        }
                        continue events;
                    }
                    it.advance();
                }
            }
        }
    }

    /**
     * Asks the user to confirm the selection and returns it only on a yes. For a ContactRecord,
     * the dialog title is its cleaned label key; for any other contact, it is resource string 56.
     */
    static Contact matchesFilter(Contact selected, AppController ui) {
        String cleaned = null;
        if (selected instanceof ContactRecord) {
            ContactRecord r = (ContactRecord) selected;
            cleaned = RecordItem.clean(r.getLabelKey());
        }
        // The body text puts each part of the location on its own line.
        String text = NodeFormatter.describe(selected, "\n");
        if (cleaned != null) {
            if (ui.confirm(cleaned, text)) {
                return selected;
            }
        } else if (ui.confirm(Resources.getString(56), text)) {
            return selected;
        }
        return null;
    }

    /**
     * Main loop of the picker. The top menu stays open until a source yields a contact that is
     * resolved or accepted by isSelectable, or until the user cancels. A source that yields null,
     * or a result that is not accepted, leaves the menu open for another choice.
     */
    private Contact showSourceMenu(String title, Contact current, boolean touch, boolean gpsOnly, boolean planOnly) {
        MenuEntry savedItem = new MenuEntry(439, null, new MenuIcon(ui, Images.SAVED));
        MenuEntry searchItem = new MenuEntry(431, null, new MenuIcon(ui, Images.SEARCH));
        MenuEntry routeItem = new MenuEntry(435, null, new MenuIcon(ui, Images.ROUTE_SEARCH));
        MenuEntry historyItem = new MenuEntry(282, null, new MenuIcon(ui, Images.HISTORY));
        MenuEntry mapItem = new MenuEntry(433, null, new MenuIcon(ui, Images.MAP));
        MenuEntry moreItem = new MenuEntry(351, null, new MenuIcon(ui, Images.MORE));
        MenuEntry pointItem = new MenuEntry(702, null, new MenuIcon(ui, Images.POINT));
        Vector entries = new Vector();
        App app = App.getInstance();
        entries.addElement(savedItem);
        entries.addElement(searchItem);
        entries.addElement(pointItem);
        entries.addElement(routeItem);
        AbstractNetworkScreen mapScr = app.getSmsService();
        // History is offered only when the SMS service exists and has entries.
        if (mapScr != null && mapScr.hasEntries()) {
            entries.addElement(historyItem);
        }
        // The map entry needs both gpsOnly off and the "user.bgmap_visible" setting on; the
        // setting defaults to true when missing.
        if (!gpsOnly && prefs.getConfigStore().getBoolean("user.bgmap_visible", true)) {
            entries.addElement(mapItem);
        }
        entries.addElement(moreItem);
        MenuEntry[] items = new MenuEntry[entries.size()];
        entries.copyInto(items);
        Menu menu = ui.showMenu(title, items);
        while (true) {
            CommandEntry e = menu.select();
            MenuEntry m = e.item;
            // Cancel at the top level returns null for the whole pick.
            if (m == null) {
                return null;
            }
            Contact result = null;
            if (m == savedItem) {
                result = choose(Resources.getString(439), null);
            } else if (m == searchItem) {
                result = pickSearchQuery(Resources.getString(431), touch);
            } else if (m == pointItem) {
                result = LocationFactory.newPoint();
                if (!isApplicable(Resources.getString(702), result)) {
                    result = null;
                }
            } else if (m == routeItem) {
                RouteSearchTask search = new RouteSearchTask(ui);
                result = search.search(Resources.getString(435), current, touch);
            } else if (m == historyItem) {
                HistoryScreen history = new HistoryScreen(ui);
                result = history.getEntryFor(Resources.getString(282));
            } else if (m == mapItem) {
                RouteSettings routeSettings = app.getRouteSettings();
                // The map can be opened if route settings are already set or a network connection
                // can be made. Otherwise message 327 is shown and result stays null.
                if (routeSettings.isSet() || App.getInstance().ensureNetwork(true)) {
                    result = RoutePicker.pick(ui, routeSettings, null);
                } else {
                    ui.showMessage(327);
                }
            } else if (m == moreItem) {
                // An unfinished result (the empty item) that is not resolved is returned at once.
                // It skips isSelectable, the history update and saveItem.
                DialogResult sub = chooseSubOption(Resources.getString(351), touch, gpsOnly, planOnly);
                result = sub.getContact();
                if (!sub.isFinished() && result != null && !result.isResolved()) {
                    return result;
                }
            }
            // isSelectable is asked only for unresolved results, and it may open a navigation or
            // trip dialog. A result that fails it leaves the menu open.
            if (result != null && (result.isResolved() || isSelectable(title, result, current))) {
                if (result instanceof ContactRecord) {
                    CityDatabase bm = app.getMainController().getCityDatabase();
                    bm.touch(((ContactRecord) result).getId());
                    HistoryList hl = app.getMainController().getHistory();
                    try {
                        app.getRouteSettings().save();
                        hl.push(hl.top());
                    } catch (StorageException ignore) {
                    }
                }
                // Every accepted result is added to the point cache, not only ContactRecords.
                saveItem(ui, result);
                return result;
            }
        }
    }

    /**
     * Sub menu under More. The DialogResult flag is false only for the empty item, and cancel
     * gives a null contact with true. With planOnly, current position needs gpsOnly and a GPS fix.
     * Without planOnly, touch requires a GPS fix and adds the empty item; otherwise any known
     * location is enough.
     */
    private DialogResult chooseSubOption(String title, boolean touch, boolean gpsOnly, boolean planOnly) {
        MenuEntry placeItem = new MenuEntry(438);
        MenuEntry contactItem = new MenuEntry(437);
        MenuEntry lastPositionItem = new MenuEntry(434);
        MenuEntry emptyItem = new MenuEntry(429);
        MenuEntry currentPositionItem = new MenuEntry(430);
        Vector entries = new Vector();
        App app = App.getInstance();
        // Chooses the position entry from the flags. Without planOnly, touch needs a GPS fix while
        // non-touch needs any known location. With planOnly, it needs gpsOnly and a fix.
        if (!planOnly) {
            if (touch) {
                if (app.hasGpsFix()) {
                    entries.addElement(currentPositionItem);
                }
                entries.addElement(emptyItem);
            } else if (app.hasLocation()) {
                entries.addElement(currentPositionItem);
            }
        } else if (gpsOnly && app.hasGpsFix()) {
            entries.addElement(currentPositionItem);
        }
        // The place item is offered only when touch is off.
        if (!touch) {
            entries.addElement(placeItem);
        }
        entries.addElement(contactItem);
        LocationProvider locProvider = app.getLocationProvider();
        // The last-position entry is left out when planOnly is set, and also when the stored fix
        // is exactly (0, 0), which counts as no position.
        if (!planOnly && app.hasLocation()) {
            Fix pt = locProvider.getLastPosition(app.getMaxPositionAge());
            if (pt.x != 0 || pt.y != 0) {
                entries.addElement(lastPositionItem);
            }
        }
        MenuEntry[] items = new MenuEntry[entries.size()];
        entries.copyInto(items);
        Menu menu = ui.showMenu(title, items);
        // The submenu stays open until a usable choice is made or it is cancelled. Cancel returns
        // a finished result with a null contact.
        while (true) {
            CommandEntry e = menu.select();
            MenuEntry m = e.item;
            if (m == null) {
                return new DialogResult(null, true);
            }
            Contact r;
            String recent;
            if (m == placeItem) {
                r = LocationFactory.newPlace();
                recent = Resources.getString(438);
            } else if (m == contactItem) {
                r = LocationFactory.fromAddressBook();
                recent = Resources.getString(437);
            } else if (m == lastPositionItem) {
                // The last position is returned without passing isApplicable.
                r = LocationFactory.nearLastPosition(locProvider, ui);
                return new DialogResult(r, true);
            } else if (m == emptyItem) {
                // The empty item is the only path that yields an unfinished result. showSourceMenu
                // can then return the bare contact directly.
                r = new Contact();
                return new DialogResult(r, false);
            } else if (m == currentPositionItem) {
                r = LocationFactory.currentPosition(locProvider, ui);
                recent = Resources.getString(430);
            } else {
                recent = null;
                r = null;
            }
            // If the factory gives no contact, or the user declines the save dialog in
            // isApplicable, the submenu is shown again.
            if (r == null || !isApplicable(recent, r)) {
                continue;
            }
            return new DialogResult(r, true);
        }
    }

    /**
     * Prompts for a search query, picks a bias point, saves the query to the recent list under the
     * "fsq" account property, runs the search task, and hands the results to buildMenu.
     */
    Contact pickSearchQuery(String title, boolean touch) {
        AccountInfo account = App.getInstance().getMainController().getAccountInfo();
        PropertyMap ai = account.getProperties();
        String[] searchRecents = null;
        if (ai.has("fsq")) {
            searchRecents = ai.getStrings("fsq");
        }
        String query;
        Fix biasPt;
        while (true) {
            // The flag array is passed only when touch is off. If showForm sets flag[0], the user
            // is asked to pick a location to search near.
            boolean[] flag = (touch ? null : new boolean[1]);
            query = promptQuery(title, searchRecents, flag);
            if (query == null || query.length() <= 0) {
                return null;
            }
            // Cancelling that location pick returns to the query form. It does not end the search.
            if (flag != null && flag[0]) {
                Contact p = pick(Resources.getString(322));
                if (p != null) {
                    biasPt = new Fix(p);
                    break;
                }
                continue;
            }
            App app = App.getInstance();
            LocationProvider locProvider = app.getLocationProvider();
            // Without a chosen location, the last known position, limited by the maximum position
            // age, is used as the bias.
            biasPt = locProvider.getLastPosition(app.getMaxPositionAge());
            break;
        }
        // The query is stored even if the search task later fails or finds nothing.
        String[] newRecents = pushRecent(query, searchRecents);
        ai.put("fsq", newRecents);
        // A storage failure is handed to ErrorMessages.throwFailure, and a ServerException from
        // saving is shown to the user. In both cases the search still runs.
        try {
            try {
                account.save();
            } catch (StorageException e) {
                ErrorMessages.throwFailure(e);
            }
        } catch (ServerException e) {
            ui.showServerError(e);
        }
        // A bias point of exactly (0, 0) counts as no position, and the search is sent without
        // one.
        SearchRequest req = new SearchRequest(query, biasPt.y == 0 && biasPt.x == 0 ? null : biasPt);
        // buildMenu is reached only when runTask, with message 447, reports success. Otherwise
        // null is returned.
        if (ui.runTask(447, req)) {
            return buildMenu(req.getResults());
        }
        return null;
    }

    private String promptQuery(String title, String[] recent, boolean[] flag) {
        // When recents exist, the choice list is resource string 147 followed by all the recent
        // queries. Otherwise the list is empty.
        String[] ar = new String[recent != null ? recent.length + 1 : 0];
        String loc = Resources.getString(147);
        if (recent != null) {
            ar[0] = loc;
            System.arraycopy(recent, 0, ar, 1, recent.length);
        }
        // The query field holds at most 250 characters, and constraint 0 allows any text.
        TextField nameField = new TextField(Resources.getString(432), "", 250, 0);
        ChoiceGroup locGroup = new ChoiceGroup(Resources.getString(439), Choice.POPUP, ar, null);
        Form f = new Form(title);
        f.append(nameField);
        f.append(locGroup);
        f.append(Resources.getString(148));
        QueryListener recentListener = new QueryListener(locGroup, loc, nameField);
        f.setItemStateListener(recentListener);
        // Before the field is read, the listener runs once on the choice group, so the current
        // selection gets the same handling as a change.
        if (ui.showForm(f, flag)) {
            recentListener.itemStateChanged(locGroup);
            return nameField.getString();
        }
        return null;
    }

    // Moves the query to the front, dropping duplicates and keeping at most 30 entries.
    private String[] pushRecent(String query, String[] recent) {
        String[] newRecent;
        if (recent != null) {
            int newSize = recent.length;
            // Scans backwards and closes each duplicate gap by shifting later entries left inside
            // recent itself, so the caller's array is changed. For example, ["a","b","c"] with
            // query "b" becomes ["a","c","c"] and newSize 2; the shift right gives ["a","a","c"],
            // and the result is ["b","a","c"].
            for (int i = newSize - 1; i >= 0; i--) {
                if (query.equals(recent[i])) {
                    System.arraycopy(recent, i + 1, recent, i, newSize-- - (i + 1));
                }
            }
            // One slot is reserved for the new query. For example, a full list of 30 with no
            // duplicate gives min(31, 30) = 30, so the last entry is dropped.
            int maxLen = Math.min(newSize + 1, 30);
            if (maxLen != recent.length) {
                newRecent = new String[maxLen];
            } else {
                // When the size stays the same, the old array is reused. System.arraycopy handles
                // the overlapping shift right by one.
                newRecent = recent;
            }
            System.arraycopy(recent, 0, newRecent, 1, maxLen - 1);
        } else {
            newRecent = new String[1];
        }
        newRecent[0] = query;
        return newRecent;
    }

    /**
     * Shows the save dialog that fits the contact's type and returns whether the user accepted it.
     * The instanceof checks come before the kind check. A missing label falls back to the
     * contact's name. A contact of no handled type is never applicable.
     */
    boolean isApplicable(String label, Contact r) {
        if (r instanceof RecordCursor) {
            SessionStore store = new SessionStore(ui);
            return store.rollback(label != null ? label : r.getName(), (RecordCursor) r);
        }
        if (r instanceof ContactRecord) {
            RouteDialogs dlg = new RouteDialogs(ui);
            return dlg.saveTrip(label != null ? label : r.getName(), (ContactRecord) r);
        }
        if (r.getKind() == Contact.KIND_PHONEBOOK || r.getKind() == Contact.KIND_GPS) {
            ContactSaver saver = new ContactSaver(ui);
            return saver.save(label != null ? label : r.getName(), r);
        }
        return false;
    }

    /**
     * A resolved contact is always selectable. Otherwise a RecordCursor goes through navigation,
     * and a ContactRecord goes through trip planning relative to current. Any other unresolved
     * contact is rejected.
     */
    boolean isSelectable(String name, Contact selected, Contact current) {
        if (selected.isResolved()) {
            return true;
        }
        if (selected instanceof RecordCursor) {
            NavigationController controller = new NavigationController(ui, (RecordCursor) selected);
            return controller.navigate(name);
        }
        if (selected instanceof ContactRecord) {
            RouteDialogs dlg = new RouteDialogs(ui);
            return dlg.planTrip(name, (ContactRecord) selected, current);
        }
        return false;
    }

    /**
     * Single-shot chooser: the options are first filtered by the point cache, and the chosen menu
     * entry is mapped back to its contact through the markers table. With no entries, alert 331 is
     * shown and null is returned.
     */
    Contact choose(String title, Contact[] options) {
        PointCache points = prefs.getPointCache();
        options = points.filterForUse(options);
        Hashtable markers = new Hashtable();
        MenuEntry[] items = buildChoices(ui, options, false, markers);
        if (items.length == 0) {
            new Alert2(ui, 331).show();
            return null;
        }
        Menu menu = ui.showMenu(title, items);
        MenuEntry i = menu.select().item;
        if (i == null) {
            return null;
        }
        return (Contact) markers.get(i);
    }

    /**
     * Builds one menu entry per contact in array order. When out is given, it also records each
     * entry's contact there. With onlySaved, unresolved ContactRecords are skipped.
     */
    static MenuEntry[] buildChoices(AppController ui, Contact[] arr, boolean onlySaved, Hashtable out) {
        StringBuffer sb = new StringBuffer();
        Vector vMenuPanel = new Vector();
        for (int i = 0; i < arr.length; i++) {
            Contact rr = arr[i];
            if (onlySaved && !rr.isResolved() && (rr instanceof ContactRecord)) {
                continue;
            }
            String label = rr.getName();
            sb.setLength(0);
            // An unnamed contact shows its label followed by a space. A named one shows the name
            // in angle brackets.
            if (label == null || label.length() == 0) {
                sb.append(rr.getLabel()).append(' ');
            } else {
                sb.append('<').append(label).append('>');
            }
            MenuIcon icon = null;
            if (rr instanceof RecordCursor) {
                RecordCursor rec = (RecordCursor) rr;
                if (rec.isCity()) {
                    icon = new MenuIcon(ui.getImage(Images.CITY));
                } else {
                    icon = new MenuIcon(ui.getImage(Images.POINT));
                }
            } else if (rr instanceof ContactRecord) {
                // Builds "city, province postcode". The province is added only when there is a
                // city, and the postcode only when there is a province. The whole text is added in
                // parentheses only if the label does not already contain it.
                StringBuffer place = new StringBuffer();
                ContactRecord ar = (ContactRecord) rr;
                String city = ar.getCity();
                if (!"".equals(city.trim())) {
                    place.append(city);
                    String state = ar.getProvince();
                    if (!"".equals(state.trim())) {
                        place.append(", ").append(state);
                        String postalCode = ar.getPostcode();
                        if (!"".equals(postalCode.trim())) {
                            place.append(" ").append(postalCode);
                        }
                    }
                    if (sb.toString().indexOf(place.toString()) == -1) {
                        sb.append("(").append(place).append(")");
                    }
                }
                App app = App.getInstance();
                CityDatabase items = app.getMainController().getCityDatabase();
                CityEntry cityEntry = items.lookupCity(ar.getCountryCode(), ar.getId());
                if (cityEntry != null) {
                    icon = new MenuIcon(ui, cityEntry.getIconPath());
                }
                if (icon == null || icon.size() == 0) {
                    icon = new MenuIcon(ui.getImage(Images.ADDRESS));
                }
            } else if (rr.getKind() == Contact.KIND_PHONEBOOK || rr.getKind() == Contact.KIND_GPS) {
                icon = new MenuIcon(ui.getImage(Images.CONTACT));
            }
            MenuEntry mi = new MenuEntry(sb.toString(), null, icon);
            vMenuPanel.addElement(mi);
            // When out is null, the entries are only for display, and the contacts cannot be
            // looked up again.
            if (out != null) {
                out.put(mi, rr);
            }
        }
        MenuEntry[] choices = new MenuEntry[vMenuPanel.size()];
        vMenuPanel.copyInto(choices);
        return choices;
    }

    /**
     * Runs the save dialog first, with a null label so the contact's name is used. Then it runs
     * the selection check using the contact's label, and both must succeed.
     */
    boolean accepts(Contact selected, Contact current) {
        if (!isApplicable(null, selected)) {
            return false;
        }
        return isSelectable(selected.getLabel(), selected, current);
    }

    /**
     * A storage failure is reported to the user with message 388 and is not rethrown, so the
     * caller goes on as if the save had worked.
     */
    static void saveItem(AppController ui, Contact r) {
        try {
            App app = App.getInstance();
            PointCache cache = app.getMainController().getPointCache();
            cache.add(r);
            cache.save();
        } catch (StorageException e) {
            ErrorMessages.reportError(ui, e, 388);
        }
    }
}
