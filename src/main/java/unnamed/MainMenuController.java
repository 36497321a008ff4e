package unnamed;

import java.util.Vector;

/**
 * The main menu controller of the application.
 */
public class MainMenuController extends AbstractPanel {

    private final App context;
    private final RouteEditor routeEditor;
    private final boolean orderedPackages;

    /**
     * Sets the context, controller and the route editor.
     * Also reads the flag telling whether the user has ordered packages.
     * @param app
     * @param controller
     */
    public MainMenuController(App app, AppController controller) {
        super(controller);
        this.context = app;
        routeEditor = new RouteEditor(controller);

        // The flag is read once. Menus built later keep this value even if the stored flag
        // changes.
        orderedPackages = app.getMainController().getConfigStore().getBoolean("user.has_ordered_packages", false);

    }

    /**
     * Shows the main menu and handles the selected entries until the menu is closed.
     */
    public void execute() {
        LocationProvider locationProvider = context.getLocationProvider();
        MenuEntry myLocation = null;

        MenuEntry showMap = new MenuEntry(318,
                null, new MenuIcon(controller, Images.MAP_ICON));
        MenuEntry fastRoute = new MenuEntry(178,
                null, new MenuIcon(controller, Images.FAST_ROUTE_ICON));
        MenuEntry trip = new MenuEntry(677,
                null, new MenuIcon(controller, Images.TRIP_ICON));
        MenuEntry replyPackage = new MenuEntry(305,
                null, new MenuIcon(controller, Images.REPLY_ICON));
        MenuEntry applicationMenu = new MenuEntry(351,
                null, new MenuIcon(controller, Images.APP_MENU_ICON));
        MenuEntry[] mainMenuEntries = new MenuEntry[0];
        // The main menu offers the reply entry only when the user has not ordered packages. The
        // application menu offers it in the opposite case, so it is reachable from exactly one of
        // them.
        if (context.isMapMode()) {
            if (!orderedPackages) {
                mainMenuEntries = new MenuEntry[]{showMap, fastRoute, trip, replyPackage, applicationMenu};
            } else if (orderedPackages) {
                mainMenuEntries = new MenuEntry[]{showMap, fastRoute, trip, applicationMenu};
            }
        } else if (!context.isMapMode()) {
            if (!orderedPackages) {
                mainMenuEntries = new MenuEntry[]{trip, replyPackage, applicationMenu};
            } else if (orderedPackages) {
                mainMenuEntries = new MenuEntry[]{trip, applicationMenu};
            }
        }
        Menu menu = controller.showMenu(Resources.getString(304), mainMenuEntries);

        // A null selection (menu closed) ends the loop. A ServerException is shown and the menu
        // stays open.
        while (true) {
            RouteSettings request = context.getRouteSettings();
            try {
                myLocation = menu.select().item;
                if (myLocation == null) {
                    return;
                }
                if (myLocation == showMap) {
                    // With a location error, the message is shown and the menu reappears without
                    // building a route.
                    String error = locationProvider.getErrorMessage();
                    if (error != null) {
                        controller.showMessage(error);
                        continue;
                    }
                    // Storage is committed before the route editor runs.
                    context.getMainController().flushSession();
                    Route point = routeEditor.createNewRoute();
                    if (point != null) {
                        // A new trip starts only when the editor produced a route. Cancelling
                        // keeps the current trip.
                        request.startTrip();
                        sendRequest(point, request);
                    }
                } else if (myLocation == fastRoute) {
                    RouteScreen screen = RouteScreen.create(controller, request);
                    // The routing file is required only when a route already exists. If it is
                    // missing, a ServerException is raised before the screen starts, and the loop
                    // shows it.
                    if (request.hasRoute()) {
                        requireRoutingFile(request);
                    }
                    screen.start();
                } else if (myLocation == trip) {
                    runFlow(request, Resources.getString(677), 0);
                } else if (myLocation == replyPackage) {
                    runReplyFlow(request);
                } else if (myLocation == applicationMenu) {
                    runSecondaryLoop();
                }
            } catch (ServerException ex) {
                controller.showServerError(ex);
            }
        }
    }

    /**
     * Sends a route from the current position to the given contact, then shows the main menu.
     *
     */
    public void onRequest(Contact myLocation) {
        try {
            Route routePoint = new Route();
            routePoint.add(CurrentLocation.get());
            routePoint.add(myLocation);
            if (routePoint != null) {
                RouteSettings request = context.getRouteSettings();
                request.startTrip();
                sendRequest(routePoint, request);
            }
            // The main menu opens only after a successful send. If sending throws, the error is
            // shown and the method returns.
            execute();
        } catch (ServerException ex) {
            controller.showServerError(ex);
        }
    }

    /**
     * Runs the request flow for the reply entry.
     *
     */
    private void runReplyFlow(RouteSettings myLocation) throws ServerException {
        // Request type 1 selects the alternate route screen in createHandler.
        runFlow(myLocation, Resources.getString(305), 1);
    }

    /**
     * Shows the application menu and handles the selected entries until it is closed.
     */
    private void runSecondaryLoop() {
        MenuEntry emptyPackage = new MenuEntry(319);
        MenuEntry stops = new MenuEntry(760);
        MenuEntry reset = new MenuEntry(104);
        MenuEntry tripOptions = new MenuEntry(325);
        MenuEntry poisToAvoid = new MenuEntry(232);
        MenuEntry replyPackage = new MenuEntry(305);
        // The entries are shown in the order they are added, not the order they are declared.
        Vector menuEntries = new Vector();
        menuEntries.addElement(emptyPackage);
        menuEntries.addElement(stops);
        menuEntries.addElement(reset);
        menuEntries.addElement(poisToAvoid);
        menuEntries.addElement(tripOptions);
        // This entry appears only for users who have ordered packages, which complements the main
        // menu.
        if (orderedPackages) {
            menuEntries.addElement(replyPackage);
        }
        MenuEntry[] appmenuEntries = new MenuEntry[menuEntries.size()];
        menuEntries.copyInto(appmenuEntries);

        Menu menu = controller.showMenu(Resources.getString(351), appmenuEntries);
        while (true) {
            RouteSettings request = context.getRouteSettings();
            try {
                MenuEntry myLocation = menu.select().item;
                if (myLocation == null) {
                    return;
                }
                if (myLocation == stops) {
                    Route point = routeEditor.edit();
                    if (point != null) {
                        sendRequest(point, request);
                    }
                } else if (myLocation == reset) {
                    // This starts a new trip on the current settings and confirms with an info
                    // message.
                    request.startTrip();
                    controller.showMessage(306);
                } else if (myLocation == emptyPackage) {
                    Route routePoint = routeEditor.selectStart();
                    if (routePoint != null) {
                        sendRequest(routePoint, request);
                    }
                } else if (myLocation == tripOptions) {
                    TripOptionsPanel panel = new TripOptionsPanel(controller);
                    panel.editTripOptions();
                } else if (myLocation == poisToAvoid) {
                    runFlow(request, Resources.getString(232), 2);
                } else if (myLocation == replyPackage) {
                    runReplyFlow(request);
                }
            } catch (ServerException ex) {
                controller.showServerError(ex);
            }
        }
    }

    /**
     * Runs a request of the given type. Without a routing file the request is sent directly,
     * otherwise the user is asked how to continue.
     * 
     * @param myLocation
     * @param myContactItem the menu title
     * @param requestType
     * @throws ServerException
     */
    private void runFlow(RouteSettings myLocation, String myContactItem, int requestType)
            throws ServerException {
        MenuEntry locationPermission = new MenuEntry(428);
        MenuEntry disregardLocationPermission = new MenuEntry(315);

        int stringSize = 2;
        int insert = 0;

        MenuEntry[] promptUser = new MenuEntry[stringSize];
        promptUser[insert++] = locationPermission;
        promptUser[insert++] = disregardLocationPermission;
        try {
            BaseNavigationScreen screen = null;
            TripInfoStorage tripStorage = context.getMainController().getTripInfoStorage();
            // Without a routing file, the choice prompt is skipped. The user picks a start
            // directly, and the screen starts and its result is processed only if the send went
            // through.
            if (!tripStorage.hasRoutingFile()) {
                screen = createHandler(myLocation, requestType);
                if (trySendCurrent(myLocation)) {
                    screen.start();
                    processResult(screen);
                }
                return;
            }

            // With a routing file, the prompt is shown again after each action until it is closed.
            while ((true)) {
                Menu menu = controller.showMenu(myContactItem, promptUser);
                MenuEntry myLocation2 = menu.select().item;

                if (myLocation2 == null) {
                    return;
                }
                if (myLocation2 == locationPermission) {
                    // requireRoutingFile copies the stored routing file into the settings before the
                    // screen starts. It throws if the file is gone.
                    screen = createHandler(myLocation, requestType);
                    requireRoutingFile(myLocation);
                    screen.start();
                } else if (myLocation2 == disregardLocationPermission) {
                    // This option starts a new trip before a start point is picked. The screen
                    // runs only if the send succeeded.
                    App.getInstance().getRouteSettings().startTrip();
                    screen = createHandler(myLocation, requestType);
                    if (trySendCurrent(myLocation)) {
                        screen.start();
                    }
                }
                // The result is processed after either option, including when the send was
                // declined.
                processResult(screen);
            }
        } catch (StorageException ex) {
            // Storage failures surface as a ServerException that wraps the cause.
            throw new ServerException(Resources.getString(114), ex);
        }
    }

    /**
     * Returns a screen for the given request type.
     *
     * @return the screen for the request type, or null for an unknown type.
     */
    private BaseNavigationScreen createHandler(RouteSettings myRequestItem, int replyItem) {
        // 0 gives the basic result screen, 1 the alternate screen and 2 the plan screen. Any other
        // value yields null.
        switch (replyItem) {
            case 0:
                return RouteResultScreen.newBasic(controller, myRequestItem);
            case 1:
                return RouteScreen.newAlternate(controller, myRequestItem);
            case 2:
                return RouteScreen.newPlan(controller, myRequestItem);
        }
        return null;
    }

    /**
     * Opens the contact of a route result screen, if it has one.
     *
     * @param screen
     */
    private void processResult(BaseNavigationScreen screen) {
        // Only result screens carry a contact. Other screens, and null, are ignored.
        if (screen != null && screen instanceof RouteResultScreen) {
            final Contact contact = ((RouteResultScreen) screen).getContact();
            if (contact != null) {
                try {
                    // A failure to open the place is ignored, and the flow continues.
                    new MapMenu(context, controller).showPlaceWithTitle(contact, true, false,
                            Resources.getString(442));
                } catch (Identified ex) {
                    // Failing to open the place is ignored.
                }
            }
        }
    }

    /**
     * Try to send a route from a start point chosen by the user.
     *
     * @throws ServerException
     */
    private boolean trySendCurrent(RouteSettings myRequestItem) throws ServerException {
        // Map tasks are cleared only when a start was chosen. A false result means no start was
        // picked or trySend declined.
        Route routePoint = routeEditor.selectStart();
        if (routePoint != null) {
            context.getMapView().cancelTasks();
            return trySend(routePoint, 0, myRequestItem);
        }
        return false;
    }

    /**
     * Tries to add a route request to the route settings.
     *
     * @param myRouteRequest The route to send
     * @param myReply the type to send
     * @return false if the user cancelled
     * @throws ServerException
     */
    private boolean trySend(Route myRouteRequest, int myReply, RouteSettings control) throws ServerException {
        TripOptionsPanel panel = new TripOptionsPanel(controller);

        // The paid-roads dialog appears only if the trip-type dialog was accepted. Cancelling
        // either returns false before authorisation is checked.
        if (!panel.showTripTypeDialog(false) || !panel.showAvoidPaidRoadsDialog(false)) {
            return false;
        }
        // If routing is refused, the method returns false, the same as a cancel.
        if (!context.getAuthService().canRoute(controller)) {
            return false;
        }
        Contact node = myRouteRequest.getNode();
        // A MarkerNode is resolved to a location picked by the user.
        if (node instanceof MarkerNode) {
            Contact pickedLocation = new RouteRecalculator(context.getLocationProvider()).pick(controller);
            // With no picked location, the request is not added and an error is raised.
            if (pickedLocation == null) {
                throw new ServerException(Resources.getString(756));
            }
            // In an empty request, the node itself takes the picked location. Otherwise the node
            // is swapped for a new Contact built from it.
            if (myRouteRequest.isEmpty()) {
                node.copyFrom(pickedLocation);
            } else {
                myRouteRequest.replaceNode(node, new Contact(pickedLocation));
            }
        }
        // The request is added only after every check has passed. Both callers pass type 0.
        control.add(myRouteRequest, myReply);
        return true;
    }

    /**
     * Sends a route to the given waypoint.
     *
     * @throws ServerException
     */
    public void sendEntry(Waypoint myFix) throws ServerException {
        sendRequest(new Route(myFix), context.getRouteSettings());
    }

    /**
     * Sends the route request and starts or cancels the result screen.
     *
     * @param myRouteRequest The route to send
     * @throws ServerException when send fails
     */
    public void sendRequest(Route myRouteRequest, RouteSettings myRequestSettings)
            throws ServerException {
        // The screen is created before sending so it can be cancelled when the user backs out. The
        // screen type follows the map mode.
        context.getMapView().cancelTasks();
        BaseNavigationScreen screen;
        if (context.isMapMode()) {
            screen = RouteScreen.create(controller, myRequestSettings);
        } else {
            screen = RouteResultScreen.create(controller, myRequestSettings);
        }
        if (trySend(myRouteRequest, 0, myRequestSettings)) {
            screen.start();
        } else {
            screen.cancel();
        }
    }

    /**
     * Throws an exception when the routing file is missing, otherwise sets it on the settings.
     *
     * @param requestParams The route settings
     *
     * @throws ServerException when the routing file is missing
     */
    private void requireRoutingFile(RouteSettings requestParams) throws ServerException {
        try {
            TripInfoStorage storage = context.getMainController().getTripInfoStorage();

            // A missing file raises an error before the settings are touched.
            if (!storage.hasRoutingFile()) {
                throw new ServerException(Resources.getString(307));
            }
            requestParams.setRoutingFile(storage.getRoutingFile());

        } catch (StorageException ex) {
            throw new ServerException(Resources.getString(114), ex);
        }
    }
}
