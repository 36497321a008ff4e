/*
 * Runs the menu dialogs that build and edit routes. edit takes a Route built from the stored one,
 * strips marker nodes and loops over a main menu. Its actions add nodes by search or list, review
 * waypoints through editNodes and handleWaypoint, empty the route, or save. It returns the route
 * to use, or null when the user leaves. confirmRoute and finish prepare a saved route by stripping
 * markers and inserting the current location after the passed nodes. createNewRoute and
 * selectStart build fresh routes from picked locations.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;

public class RouteEditor {

    private final AppController context;
    private final LocationPicker picker;

    public RouteEditor(AppController app) {
        this.context = app;
        this.picker = new LocationPicker(app);
    }

    /**
     * Returns true after a successful move, delete or goto, false after a refused one, and
     * otherwise whether info was shown.
     */
    private boolean handleWaypoint(int selected, Route route) {
        Contact selectedNode = route.get(selected);

        MenuEntry showInfo = new MenuEntry(753);
        MenuEntry addNode = new MenuEntry(761);
        MenuEntry gotoNode = new MenuEntry(767);
        MenuEntry deleteNode = new MenuEntry(752);

        MenuEntry[] menuItems = new MenuEntry[]{showInfo, addNode,
                gotoNode, deleteNode};

        Menu menu = context.showMenu(Resources.getString(758),
                menuItems);
        boolean modified = false;
        do {
            CommandEntry selection = menu.select();
            MenuEntry selectedItem = selection.item;
            if (selectedItem == null)
                break;

            if (selectedItem == showInfo) {
                // The route's first node is passed as the reference, or null for an empty route.
                // Showing info keeps the menu open and counts as a modification.
                Contact reference = route.size() > 0 ? route.get(0) : null;
                picker.accepts(selectedNode, reference);
                modified = true;
                continue;
            }

            if (selectedItem == gotoNode) {
                route.setNextIndex(selected);
                return true;
            }

            if (selectedItem == addNode) {
                // Positions come from the route as it was before the removal below, so a target
                // after the selected node is shifted down by one; moving node 1 to position 3
                // inserts at 2.
                int index = pickNode(toArray(route));
                // Cancelling the position picker leaves the waypoint menu.
                if (index == -1)
                    break;

                route.remove(selected);
                if (index > selected) {
                    index--;
                }
                if (route.insert(selectedNode, index)) {
                    return true;
                } else {
                    context.showError(8);
                    // A refused insert puts the node back at its old index.
                    route.insertAt(selectedNode, selected);
                    return false;
                }
            }

            if (selectedItem == deleteNode) {
                // canRemove decides whether deletion is allowed; a refusal shows an error and
                // reports no change.
                if (route.canRemove(selected)) {
                    route.remove(selected);
                    return true;
                } else {
                    context.showError(8);
                    return false;
                }
            }
        } while (true);

        return modified;
    }

    private Route confirmRoute(Route route) {
        // An empty route shows a message and is not saved.
        if (route.size() == 0) {
            context.showMessage(762);
            return null;
        }

        MenuEntry saveWithName = new MenuEntry(Resources.getString(766) + " ("
                + route.getDestination().getName() + ')');
        MenuEntry simplySave = new MenuEntry(765);

        // Saving works on a new Route built from the edited one.
        Route savedRoute = new Route(route);

        MenuEntry confirmation = null;
        // With no passed nodes the plain save is chosen without showing a menu.
        if (savedRoute.getPassedCount() == 0) {
            confirmation = simplySave;
        } else {
            MenuEntry[] items = new MenuEntry[]{saveWithName, simplySave};

            Menu menu = context
                    .showMenu(Resources.getString(755), items);

            confirmation = menu.select()
                    .item;
        }

        if (confirmation == null)
            return null;

        // The named choice keeps the next index, while plain save restarts it at 0; both mark the
        // route changed and finish it.
        if (confirmation == saveWithName) {
            savedRoute.setChanged(true);

            finish(savedRoute);
            return savedRoute;
        } else if (confirmation == simplySave) {
            savedRoute.setChanged(true);
            savedRoute.setNextIndex(0);

            finish(savedRoute);
            return savedRoute;
        }

        return null;
    }

    private boolean validate(Route route) {
        // Validation is the unresolved-node check alone.
        return checkNodes(route);
    }

    /**
     * Rebuilds the list on each pass because waypoint actions change the route. Returns true when any
     * waypoint action changed the route.
     */
    private boolean editNodes(Route route) {
        boolean routeChanged = false;
        do {
            final int uncheckedCount = route.getPassedCount();
            Contact[] nodes = toArray(route);
            // Passed to buildChoices and discarded after each pass.
            Hashtable scratch = new Hashtable();
            MenuEntry[] items = LocationPicker.buildChoices(context, nodes,
                    false, scratch);

            // Special marker for the already passed items.
            for (int i = 0; i < uncheckedCount; i++)
                items[i] = new MenuEntry("X " + items[i].getLabel());

            // A route with no nodes shows an alert and ends the review.
            if (items.length == 0) {
                Alert2 nomatches = new Alert2(context, 331);
                nomatches.show();
                break;
            }

            Menu menu = context.showMenu(Resources.getString(759), items);

            CommandEntry ce = menu.select();
            MenuEntry selected = ce.item;
            if (selected == null)
                break;

            // The chosen menu position is used as the waypoint index into the route.
            routeChanged |= handleWaypoint(ce.index, route);
        } while (true);

        return routeChanged;
    }

    private boolean checkNodes(Route route) {
        // Marker nodes and resolved nodes pass. Each unresolved one is announced and offered to
        // the picker with the first node as reference, and the first refusal shows an error and
        // fails the check.
        for (int i = 0; i < route.size(); i++) {
            Contact node = route.get(i);
            if (node instanceof MarkerNode)
                continue;

            if (node.isResolved())
                continue;

            context.showMessage(Resources
                    .getString(769)
                    + node.getName()
                    + ". "
                    + Resources.getString(770));

            Contact reference = route.size() > 0 ? route.get(0)
                    : null;
            if (!picker.accepts(node, reference)) {
                context.showError(771);
                return false;
            }
        }

        return true;
    }

    public Route edit() {
        RouteStore routeStore = App.getInstance().getMainController().getRouteStore();
        // Marker nodes are stripped before editing starts.
        Route route = new Route(routeStore.getRoute());
        removeUnwanted(route);
        MenuEntry addNodeByName = new MenuEntry(747);
        MenuEntry addNodeLongList = new MenuEntry(748);
        MenuEntry reviewWaypoints = new MenuEntry(759);
        MenuEntry emptyRoute = new MenuEntry(763);
        MenuEntry saveRoute = new MenuEntry(755);
        MenuEntry saveNamedRoute = new MenuEntry(757);

        boolean routeEdited = false;
        // Remembers the last chosen position so the rebuilt menu reopens there.
        int selectedMenu = 0;
        do {
            Vector mevents = new Vector();
            mevents.addElement(addNodeByName);
            mevents.addElement(addNodeLongList);
            mevents.addElement(reviewWaypoints);
            // The empty option appears only while the route has nodes, which is why the menu is
            // rebuilt on each pass.
            if (route.size() > 0)
                mevents.addElement(emptyRoute);
            mevents.addElement(saveRoute);
            mevents.addElement(saveNamedRoute);
            MenuEntry[] items = new MenuEntry[mevents.size()];
            mevents.copyInto(items);
            Command done = new Command(Resources.getString(48),
                    Command.CANCEL, 1);
            Menu menu = context.showMenu(Resources.getString(760),
                    items, new Command[] {done});
            menu.setSelectedIndex(selectedMenu);

            CommandEntry ce = menu.select();
            MenuEntry selected = ce.item;
            if (selected != null)
                selectedMenu = ce.index;

            // Leaving returns null at once when nothing was edited. After edits it asks for
            // confirmation and returns null only if confirmed; otherwise the menu reopens.
            if (selected == null) {
                if (!routeEdited)
                    return null;
                else if (context.confirm("", Resources
                        .getString(749)))
                    return null;
                else
                    continue;
            }

            if (selected == addNodeByName) {
                boolean changed = findAndAdd(Resources.getString(747),
                        route);
                if (changed)
                    routeEdited = true;
                continue;
            }

            if (selected == addNodeLongList) {
                Contact n = findNode(Resources.getString(748), route);
                if (n == null)
                    continue;
                // A false result from add shows an error and does not count as an edit.
                if (!route.add(n)) {
                    context.showError(8);
                    continue;
                }

                routeEdited = true;
                continue;
            }

            if (selected == saveRoute || selected == saveNamedRoute) {
                Route finalRoute = route;

                if (selected == saveRoute) {
                    finalRoute = confirmRoute(route);
                    // Plain save clears the stored name once the route is valid. The named save needs
                    // at least two nodes, restarts at index 0, and returns to the menu if naming is
                    // cancelled.
                } else if (selected == saveNamedRoute) {
                    if (route.size() < 2) {
                        context.showError(768);
                        continue;
                    }
                    route.setNextIndex(0);
                    TimeStampFormatter naming = new TimeStampFormatter(
                            context);
                    String routeName = naming.formatTimestamp(routeStore
                            .getName());
                    if (routeName == null)
                        continue;
                    routeStore.setName(routeName);
                }

                // A cancelled confirmation or a failed check returns to the menu and marks the
                // route edited, so leaving will then ask for confirmation.
                if (finalRoute == null || !validate(finalRoute)) {
                    routeEdited = true;
                    continue;
                }
                // Named save returns the working route itself without finish, while plain save
                // returns the route confirmRoute prepared.
                if (selected == saveRoute) routeStore.clearName();

                return finalRoute;
            }

            if (selected == emptyRoute) {
                if (context.confirm(763,
                        764)) {
                    route.clear();
                    routeEdited = true;
                }

                continue;
            }

            if (selected == reviewWaypoints) {
                routeEdited |= editNodes(route);
                continue;
            }
        } while (true);
    }

    /**
     * A cancelled search gives a null node, which addNode turns into false.
     */
    private boolean findAndAdd(String title, Route route) {
        boolean changed;
        Contact tn = findNode(title, route);
        changed = addNode(tn, route);
        return changed;
    }

    /**
     * Keeps asking for a position until the insert succeeds or the picker is cancelled; a null
     * node returns false without showing a menu.
     */
    boolean addNode(Contact searchDest,
                    Route route) {
        if (searchDest == null)
            return false;

        boolean inserted = false;
        Contact[] nodes = toArray(route);

        while (!inserted) {
            int index = pickNode(nodes);
            if (index == -1)
                return false;

            if (route.insert(searchDest, index)) {
                inserted = true;
            } else {
                context.showError(8);
            }
        }

        return true;
    }

    private Contact findNode(String title, Route route) {
        // The route's first node, if any, is offered as the picker's default.
        Contact currentDest = route.size() > 0 ? route.get(0) : null;
        Contact tn = picker.pickWithDefault(title, currentDest,
                false);
        return tn;
    }

    private int pickNode(Contact[] nodes) {
        MenuEntry cancel = new MenuEntry(754);

        Vector mentries = new Vector();
        MenuEntry[] choices = LocationPicker.buildChoices(context,
                nodes, false, null);
        for (int i = 0; i < choices.length; i++) {
            mentries.addElement(choices[i]);
        }
        mentries.addElement(cancel);
        MenuEntry[] items = new MenuEntry[mentries.size()];
        mentries.copyInto(items);

        Menu menu = context.showMenu(Resources.getString(751), items);
        CommandEntry selection = menu.select();

        MenuEntry ns = selection.item;
        // A null item gives -1; otherwise the chosen menu position is returned.
        if (ns == null)
            return -1;

        return selection.index;
    }

    private Contact[] toArray(NodeList route) {
        Contact[] nodes;
        nodes = new Contact[route.size()];
        for (int i = 0; i < route.size(); i++) {
            nodes[i] = route.get(i);
        }
        return nodes;
    }

    private static void removeUnwanted(Route route) {
        // Decrementing i after a removal re-checks the node that moved into that slot, so markers
        // at 1 and 2 are both removed.
        for (int i = 0; i < route.size(); i++) {
            Contact n = route.get(i);
            // Drop marker nodes from the route.
            if (n instanceof MarkerNode) {
                route.remove(i--);
            }
        }
    }

    public static void finish(Route route) {
        removeUnwanted(route);

        // The current location goes right after the passed nodes; with two passed nodes it lands
        // at index 2.
        route.insert(CurrentLocation.get(), route.getPassedCount());
    }

    public Route createNewRoute() {
        Contact node = null;
        Route nr = new Route();

        // New routes begin at the current location. Picking repeats until add accepts a node, and
        // a null pick abandons the route.
        nr.append(CurrentLocation.get());

        do {
            node = picker.pickWithDefault(Resources.getString(318), null,
                    true);
            if (node == null)
                return null;

            if (nr.add(node))
                break;

            context.showError(8);
        } while (true);

        return nr;
    }

    /**
     * The route starts at a picked node. Each menu pass adds a destination, and the add option is
     * hidden once 20 have been added.
     */
    public Route selectStart() {
        Contact start = picker.pickWithDefault(Resources.getString(319),
                null, false);
        if (start == null)
            return null;

        Route route = new Route();
        route.append(start);

        TimeStampFormatter naming = new TimeStampFormatter(context);
        Contact nextDest;
        int destinations = 0;
        do {
            MenuEntry navigateToNode = new MenuEntry(323);
            MenuEntry addNode = new MenuEntry(
                    Resources.getString(316)
                            + (destinations + 1));
            MenuEntry cancel = new MenuEntry(317);

            final MenuEntry[] items;
            if (destinations < 20) {
                items = new MenuEntry[]{navigateToNode, addNode, cancel};
            } else {
                items = new MenuEntry[]{navigateToNode, cancel};
            }

            Menu menu = context.showMenu(Resources.getString(321),
                    items);

            // The same menu is shown again until a destination is added or removed.
            while (true) {
                CommandEntry ce = menu.select();
                MenuEntry selected = ce.item;
                // Backing out removes the last destination and rebuilds the menu, or returns null
                // when none remain.
                if (selected == null) {
                    destinations--;
                    if (destinations < 0)
                        return null;

                    route.removeLast();
                    break;
                }

                if (selected == cancel) {
                    return null;
                }

                // Each destination picker defaults to the start node, and a cancelled pick leaves
                // the menu open.
                nextDest = picker.pickWithDefault(selected.getLabel(), start,
                        false);
                if (nextDest == null)
                    continue;

                if (!route.add(nextDest)) {
                    context.showError(8);
                    continue;
                }

                if (selected == addNode) {
                    destinations++;
                    break;
                }

                if (selected == navigateToNode) {
                    // Navigating names the route by a timestamp; a null name removes the node just
                    // added and keeps the menu open.
                    String name = naming.currentTimestamp();
                    if (name == null) {
                        route.removeLast();
                        continue;
                    }

                    // The name is stored on the route store before the route is returned.
                    App.getInstance().getMainController().getRouteStore().setName(name);
                    return route;
                }
            }
        } while (true);
    }
}
