/*
 * Runs a navigation screen on a game canvas for concrete subclasses, which supply the abstract
 * hooks for movement, tracking, pointer and refresh. runEventLoop shows the canvas repeatedly and
 * acts on the Command that ends each showing. Key codes are mapped to action numbers in keyActions
 * and then dispatched through handleActionKey and handleDefaultKey. The same table, together with
 * menuItems, builds the pop-up menu. Route results and speed samples set the speed meter range and
 * can start tracking, while timer ticks refresh the day/night painter.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;

/**
 * Contains navigation activity displayed in a game screen.
 */
public abstract class BaseNavigationScreen extends AbstractPanel
		implements LocationListener, StatusDisplay, ScreenCommandListener, PointerListener {
	/**
	 * Read by shouldAutoZoom, by checkLocationUpdate and by action 9, where it decides between
	 * stopping and starting tracking.
	 */
	protected boolean paused;
	protected boolean active;
	/**
	 * Menu label resource ids, indexed by a non-negative action number through keyLabelId, so only
	 * actions 0..11 have labels.
	 */
	protected final int[] labelIds = new int[] {
			240,
			244,
			242,
			196,
			256,
			252,
			472,
			476,
			522,
			245,
			506,
			342
	};
	/**
	 * Not set here; onRouteResult writes into it without a null check, so a subclass must assign
	 * it before route results arrive.
	 */
	protected RouteContext routeState;
	private final Command cmdQuit;
	private final Command cmdBack;
	private final Command cmdMenu;
	private final Command cmdMenuPressed;
	private final Command cmdRoute;
	protected final Command cmdSearch;
	protected final Command cmdOptions;
	protected final Command cmdHelp;
	protected final Command cmdError;
	/**
	 * MIN_SPEED_AUTO_CENTER is an upper bound in shouldAutoZoom and a lower bound for auto-start
	 * in onSpeedUpdate. The two ranges are what limitFor returns.
	 */
	private static final float 
			MIN_SPEED_AUTO_CENTER = 20.0f, 
			RANGE_SMALL = 2.0f, 
			RANGE_FAST = 20.0f;
	protected final MapView mapView;
	/**
	 * Key code to action number, both boxed as Integer. Negative actions work as keys but never
	 * appear in the menu.
	 */
	private final Hashtable keyActions;
	/**
	 * Action number to MenuEntry, filled by addMenuItem and placed after the preferred entries in
	 * buildMenuItems.
	 */
	private final Hashtable menuItems;
	protected float currentSpeed;
	protected final GameCanvas gameScreen;
	private final InfoBar infoBar;
	protected final MenuOverlay menuState;
	protected final MapRenderer mapRenderer;
	protected final ZoomState zoomState;
	protected final SpeedMeter speedMeter;
	protected final TileLoader tileLoader;
	protected final TrafficInfo trafficInfo;
	protected final RouteTracker routeTracker;
	protected final RouteSettings deviceState;
	private final VoiceState dayNightSwitch;
	/**
	 * Reset by checkLocationUpdate; onSpeedUpdate auto-starts tracking only once more than 5000 ms
	 * have passed since this time.
	 */
	private long lastActivityTime;
	/**
	 * Starts at 0, so the first tick with day/night switching enabled updates the painter at once.
	 */
	private long lastRefreshTime;
	private static final int ACTION_EXIT = 2;
	private boolean exiting = false;
	/**
	 * Set by showErrorMessage and thrown out of runEventLoop when cmdError comes back.
	 */
	private Identified pendingException;
	protected int menuIndex = 0;

	public BaseNavigationScreen(AppController ui, RouteSettings deviceState) {
		super(ui);

		this.cmdQuit = new Command(Resources.getString(31), Command.EXIT, 0);
		this.cmdBack = new Command(Resources.getString(31),
				Command.EXIT, 0);
		this.cmdMenu = new Command(Resources.getString(247),
				Command.ITEM, 0);
		this.cmdMenuPressed = new Command(
				Resources.getString(256),
				Command.ITEM, 0);
		this.cmdRoute = new Command(Resources.getString(196),
				Command.ITEM, 0);
		this.cmdSearch = new Command(
				Resources.getString(448),
				Command.ITEM, 0);
		this.cmdOptions = new Command(
				Resources.getString(254),
				Command.ITEM, 0);
		this.cmdHelp = new Command("?", Command.ITEM, 0);
		this.cmdError = new Command(".", Command.ITEM, 0);
		
		this.deviceState = deviceState;
		this.mapView = new MapView(deviceState, ui);
		this.dayNightSwitch = new VoiceState();
		this.gameScreen = new GameCanvas(ui, Resources.getString(247),
				Resources.getString(243));
		infoBar = new InfoBar();
		this.menuState = new MenuOverlay();
		this.mapRenderer = new MapRenderer(mapView);
		this.zoomState = new ZoomState();
		speedMeter = new SpeedMeter();
		tileLoader = new TileLoader(mapView);
		trafficInfo = new TrafficInfo();
		routeTracker = new RouteTracker();

		gameScreen.setInfoBar(infoBar);
		gameScreen.addListener(zoomState);

		lastActivityTime = System.currentTimeMillis();

		menuItems = new Hashtable();
		keyActions = new Hashtable();
		
		// Hashtable.put replaces any earlier entry, so each key code keeps the last action mapped
		// to it. Several codes may share one action; for example 1, 17 and 24 all give action 0.
		mapKeyAction(-2, -1);
		mapKeyAction(1, 0);
		mapKeyAction(3, 1);
		mapKeyAction(6, 2);
		mapKeyAction(28, 3);
		mapKeyAction(KeyNames.LEFT_SOFT, -2);
		mapKeyAction(KeyNames.CLEAR, 5);
		mapKeyAction(KeyNames.RIGHT_SOFT, 5);
		mapKeyAction(KeyNames.UP, -4);
		mapKeyAction(KeyNames.DOWN, -3);
		mapKeyAction(KeyNames.LEFT, -6);
		mapKeyAction(KeyNames.RIGHT, -5);
		mapKeyAction(26, -8);
		mapKeyAction(27, -7);
		mapKeyAction(17, 0);
		mapKeyAction(18, 1);
		mapKeyAction(24, 0);
		mapKeyAction(25, 1);
		mapKeyAction(10, 11);
		mapKeyAction(28, 3);
		
		// With the full-screen setting off (it defaults to on), the menu and back commands are
		// taken off the canvas.
		if (!App.getInstance().getMainController().getConfigStore().getBoolean("settings.other.full_screen", true)) {
			gameScreen.removeCommand(cmdMenu);
			gameScreen.removeCommand(cmdBack);
		}
	}

	/**
	 * Each pass registers this screen as listener, blocks in show until a Command is returned, and
	 * then detaches. While the command is handled, routing and speaking are switched off and
	 * afterwards restored. Passes that leave the loop through break skip that restore.
	 */
	protected final void runEventLoop() {
		try {
			for (;;) {
				gameScreen.setCommandListener(this);
				gameScreen.setActive(true);
				Command command = ui.getScreenManager().show(gameScreen);
				gameScreen.setCommandListener((ScreenCommandListener) null);
				boolean wasRouting = deviceState.isRouting();
				boolean wasSpeaking= deviceState.isSpeaking();
				deviceState.setRouting(false);
				deviceState.setSpeaking(false);

				if (command == cmdQuit) {
					break;
				} else if (command == cmdBack) {
					if (handleBackOrExit(false)) {
						break;
					}
				} else if (command == cmdMenu) {
					showRouteMenu();
				} else if (command == cmdMenuPressed) {
					onMenuPressed();
				} else if (command == cmdRoute) {
					ui.callNumber("");
				} else if (command == cmdError) {
					// A cmdError with no pending exception is ignored and the loop shows the
					// canvas again.
					if (pendingException != null) {
						throw pendingException;
					}
				} else {
					onCommand(command);
				}
				deviceState.setRouting(wasRouting);
				deviceState.setSpeaking(wasSpeaking);
			}
		} catch (Identified e) {
			exitIfPossible();
			throw e;
		}
	}

	/**
	 * Used by tryExit with cmdQuit. It resets device state, shuts down the map view, dismisses any
	 * notification and clears the info bar before handing the command to the screen manager.
	 */
	private void handleCommandSafely(Command command) {
		deviceState.reset();
		
		clearMapState();
		dismissNotification();
		resetView();
		
		ui.getScreenManager().commandAction(command, gameScreen);
	}

	protected abstract void onMenuPressed();

	/**
	 * buildMenuItems returns parallel arrays, so the selected index picks the action code at the
	 * same position. A null item means nothing was chosen and yields false.
	 */
	private boolean showRouteMenu() {
		Object[] items = buildMenuItems();
		MenuEntry[] menu = (MenuEntry[])items[0];
		int[] codes = (int[])items[1];
		CommandEntry result = ui.showMenu(Resources.getString(247), menu).select();
		if (result.item == null) {
			return false;
		}
		return handleMenuKey(codes[result.index]);
	}

	/**
	 * These helpers hand a Command to the screen manager as if it were chosen on the canvas;
	 * runEventLoop matches these same Command objects by identity.
	 */
	protected void showMenuCommand() {
		ui.getScreenManager().commandAction(cmdMenu, gameScreen);
	}

	protected void showRouteCommand() {
		ui.getScreenManager().commandAction(cmdRoute, gameScreen);
	}

	protected void showMapCommand() {
		ui.getScreenManager().commandAction(cmdMenuPressed, gameScreen);
	}

	protected void showSearchCommand() {
		ui.getScreenManager().commandAction(cmdSearch, gameScreen);
	}

	protected void onCommand(Command command) {
	}

	/**
	 * Does nothing while paused. Otherwise it shows a message when GPS is on and the screen is
	 * active, and in every unpaused case it restarts the inactivity clock used by onSpeedUpdate.
	 */
	protected final void checkLocationUpdate() {
		if (!paused) {
			if (isGpsActive() && active) {
				showMessage(Resources.getString(629));
			}
			lastActivityTime = System.currentTimeMillis();
		}
	}

	public void clearMapState() {
		mapView.shutdown();
	}

	public void onZoomChanged(int i) {
		infoBar.setZoom(i);
	}

	public void onScaleChanged(int i) {
		infoBar.setScale(i);
	}

	public final void showMessage(String s) {
		infoBar.setMessage(s);
	}
	
	public final void showTitle(String s) {
		infoBar.setTitle(s);
	}
	
	/**
	 * Clears the bar before setting the status, so any earlier message or title is dropped.
	 */
	public void showStatus(String s) {
		infoBar.clear();
		infoBar.setStatus(s);
		dismissNotification();
	}

	public final void resetView() {
		infoBar.clear();
		infoBar.setZoom(0);
		infoBar.setScale(0);
	}
	
	public final String getStatusText() {
		return infoBar.getText();
	}

	public final boolean handleBack() {
		return handleBackOrExit(false);
	}

	/**
	 * Back undoes one layer at a time, in the order open menu, active zoom, paused route tracking.
	 * Only when none of these applies does it try to exit, and only that path can return true. For
	 * example, with the menu open and zoom active, the first back closes only the menu.
	 */
	private final boolean handleBackOrExit(boolean forceExit) {
		if (menuState.isOpen()) {
			menuState.close();
		} else if (zoomState.isActive()) {
			zoomState.cancel(false);
			gameScreen.refresh();
		} else if (routeTracker.isActive() && routeTracker.isPaused()) {
			setRouteState(-1);
		} else {
			return tryExit(forceExit);
		}
		return false;
	}

	protected abstract boolean canExit();

	protected void dismissNotification() {
		Notifier notifier = App.getInstance().getNotifier();
		if (notifier.isPending()) {
			notifier.dismiss();
		}		
	}

	/**
	 * Converts a screen position into longitude/latitude and writes it into state.point, which
	 * changes the point for every holder of that state. The offset is rotated by the negated
	 * heading, scaled and translated by the current point, as combined by Transform2D.
	 */
	protected final void centerOnPoint(int screenx, int screeny, RouteContext state) {
		int screenH = gameScreen.getHeight();
		double[] screen = new double[] {screenx, screeny};
		Fix point = state.point;
		// The horizontal factor depends on latitude through kmPerDegreeLon; the vertical factor
		// uses a fixed constant instead.
		double sx = state.scale / (screenH * MathUtil.kmPerDegreeLon(point.getLat()));
		double sy = state.scale / (screenH * 111.0636F);
		Transform2D transform = new Transform2D();
		transform.reset();
		transform.rotate(-state.heading);
		transform.scale(sx, sy);
		transform.translate(point.getLon(), point.getLat());
		transform.transform(screen, screen);
		point.setLon(screen[0]);
		point.setLat(screen[1]);
	}

	public final void handleKey(int action) {
		dismissNotification();
		
		// Unmapped or unhandled keys bring up the menu command.
		if (!dispatchKey(action)) {
			showMenuCommand();
		}
	}

	protected abstract void onDirectionKeys(boolean west, boolean east, boolean north, boolean south);

	protected abstract void onLeft();

	protected abstract void onRight();

	/**
	 * Reads each segment into one reused RoadSegment and joins the bounds of those whose from id
	 * equals state.fromId or whose to id equals state.toId. With no match the result stays as
	 * freshly constructed.
	 */
	private static RouteResult filterSegments(Road road, RouteContext state) {
		RouteResult bounds = new RouteResult();
		RouteResult segmentBounds = new RouteResult();
		SegmentList segments = road.getShape().getSegments();
		RoadSegment segment = new RoadSegment();
		for (int i = 0, n = segments.size(); i < n; i++) {
			segments.read(i, segment);
			if (segment.getFromId() == state.fromId || segment.getToId() == state.toId) {
				segment.addBounds(segmentBounds);
				bounds.expand(segmentBounds);
			}
		}
		return bounds;
	}

	/**
	 * A road that is not found gives an empty, freshly made RouteResult; callers get bounds either
	 * way.
	 */
	protected final static RouteResult segmentsFor(Vector segs, RouteContext state) {
		Road road = findSegment(segs, state.segment);
		RouteResult bounds = road == null ? new RouteResult() : filterSegments(road, state);
		if (!bounds.isEmpty()) {
			return bounds;
		} else {
			return bounds;
		}
	}

	protected final float limitFor(Vector segs, int segment) {
		Road road = findSegment(segs, segment);
		// No road of that number: no limit (0), which the speed meter ignores.
		if (road == null) return 0;
		if (road.isUrban()) return RANGE_SMALL;
		return RANGE_FAST;
	}

	/** The road with the given number, or null when the vector holds none. */
	private static Road findSegment(Vector segs, int segment) {
		// The first road whose hashCode equals the number wins.
		Road road = null;
		for (Enumeration e = segs.elements(); e.hasMoreElements();) {
			road = (Road)e.nextElement();
			if (road.hashCode() == segment) {
				return road;
			}
		}
		return null;
	}

	/**
	 * Measures the longer side of the bounds: along the top edge when wider than tall, otherwise
	 * down the left edge, then adds a 20% margin. For example, a 10 km top edge gives 12.0.
	 */
	protected final static float estimateReach(RouteResult bounds) {
		double reach = bounds.getWidth() > bounds.getHeight() ? 
				  GeoDistance.approxDistanceKm(bounds.getTop(), bounds.getLeft(), bounds.getTop(), bounds.getRight()) 
				: GeoDistance.approxDistanceKm(bounds.getTop(), bounds.getLeft(), bounds.getBottom(), bounds.getLeft());
		return (float)(reach * 1.2f);
	}

	/**
	 * An action outside 0..11 throws ArrayIndexOutOfBoundsException. buildMenuItems passes only
	 * non-negative mapped actions.
	 */
	protected int keyLabelId(int action) {
		return labelIds[action];
	}

	/**
	 * Menu choices 3, 4 and 8 are handled here; every other code falls through to
	 * handleDefaultKey. Unlike handleActionKey, action 3 calls the number directly instead of
	 * posting a command.
	 */
	protected boolean handleMenuKey(int action) {
		switch (action) {
		case 3: ui.callNumber("");
			return true;
		case 4: onMenuPressed();
			return true;
		case 8: new OptionsMenu(ui).execute(); 
			// After the options menu closes, an active navigation is redrawn so that changed
			// options take effect.
			if (isNavigating()) onRefresh();
			return true;
		}
		return handleDefaultKey(action);
	}

	protected abstract boolean isNavigating();

	/**
	 * True only when GPS is on, the screen is paused and the measured speed is below 20.
	 */
	protected boolean shouldAutoZoom() {
		return isGpsActive() && paused && speedMeter.getSpeed() < MIN_SPEED_AUTO_CENTER;
	}

	/**
	 * The entry point for mapped keys. Actions -2, 3 and 4 are turned into canvas commands and the
	 * rest go to the shared handler.
	 */
	protected boolean handleActionKey(int action) {
		switch (action) {
		case -2: showMenuCommand(); return true;
		case 3: showRouteCommand(); return true;
		case 4: showMapCommand(); return true;
		}
		return handleDefaultKey(action);
	}

	/**
	 * Returns false for unknown actions and for action 9 without GPS, which makes handleKey open
	 * the menu. Action -1, which key code -2 maps to, is consumed without doing anything.
	 */
	protected boolean handleDefaultKey(int action) {
		boolean found = true;
		switch (action) {
		// ACTION_EXIT is 2, so this is action 2. Setting exiting makes every later onTimerTick
		// return at once.
		case ACTION_EXIT: exiting = true; gameScreen.repaint(); break;
		case 5: {
			handleBack();
		} break;
		// While a support session is active, a message is shown instead of resetting the view.
		case 6: {
			if (SupportSession.getInstance().isActive()) {
				showMessage(Resources.getString(472));
			} else {
				resetView();
			}
		} break;
		case 7: {
			SupportSession.getInstance().toggle();
		} break;
		case -8:
		case -7: {
			changeVolume(action == -8);
		} break;
		case 9: {
			if (isGpsActive()) {
				if (isGpsActive() && paused) {
					onTrackingStop();
				} else {
					onTrackingStart();
				}
			} else {
				found = false;
				break;
			}
		} break;
		case -6:
		case -5:
		case -4:
		// Direction mapping: -6 west, -5 east, -4 north, -3 south.
		case -3: onDirectionKeys(action == -6, action == -5, action == -4, action == -3); break;
		case -1: break;
		// With the menu open, actions 0 and 1 move through it as east and south instead of calling
		// onLeft or onRight.
		case 0: {
			if (menuState.isOpen()) {
				onDirectionKeys(false, true, false, false);
			} else {
				onLeft();
			}
		} break;
		case 1: {
			if (menuState.isOpen()) {
				onDirectionKeys(false, false, false, true);
			} else {
				onRight();
			}
		} break;
		default: 
			found = false;
		}
		return found;
	}

	/**
	 * Does nothing when there is no sound player. Action -8 raises the volume and -7 lowers it.
	 */
	private void changeVolume(boolean up) {
		SoundPlayer p = App.getInstance().getSoundPlayer();
		if (p != null) {
			if (up) {
				p.volumeUp();
			} else {
				p.volumeDown();
			}
		}
	}

	protected final boolean dispatchKey(int keyCode) {
		Integer cmd = new Integer(keyCode);
		if (keyActions.containsKey(cmd)) {
			return handleActionKey(((Integer)keyActions.get(cmd)).intValue());
		}
		return false;
	}

	protected final void mapKeyAction(int keyCode, int action) {
		keyActions.put(new Integer(keyCode), new Integer(action));
	}

	/**
	 * Labels read "<key name> - <action label>"; keys with a negative action or an empty name are
	 * left out. getMenuItems maps an action to a fixed slot, and the first key for that action
	 * fills the slot. Other keys are insertion-sorted by label. The result is the filled slots in
	 * slot order, then menuItems in Hashtable order, then the sorted entries.
	 */
	private final Object[] buildMenuItems() {
		Hashtable preferred = getMenuItems();
		if (preferred == null) preferred = new Hashtable();
		
		MenuEntry[] preferredItems = new MenuEntry[preferred.size()];
		int[] preferredCodes = new int[preferred.size()];
		MenuEntry[] sortedItems = new MenuEntry[keyActions.size()];
		int[] sortedCodes = new int[keyActions.size()];
		
		int sortedCount = 0;
		int preferredCount = 0;
		for (Enumeration e = keyActions.keys(); e.hasMoreElements();) {
			Integer i = (Integer)e.nextElement();
			Integer val = (Integer)keyActions.get(i);
			if (val.intValue() < 0) {
				continue; // skip actions without a menu label
			}
			String label = KeyNames.nameOf(i.intValue());
			if (label.equals("")) {
				continue;
			}
			StringBuffer sb = new StringBuffer();
			sb.append(label).append(' ').append('-').append(' ');
			sb.append(Resources.getString(keyLabelId(val.intValue())));
			String s = sb.toString();
			int offs = sortedCount;
			if (preferred.containsKey(val)) {
				// The slot index must be within 0..preferred.size()-1, or the store below throws.
				int index = ((Integer)preferred.get(val)).intValue();
				// A second key for an already placed action drops through to the sorted list.
				if (preferredItems[index] == null) {
					preferredItems[index] = new MenuEntry(s);
					preferredCodes[index] = val.intValue();
					preferredCount++;
					continue;
				}
			}
			// Labels starting with '0' keep offs equal to sortedCount and so go to the end.
			// Otherwise the entry goes before the first larger label; for example, "B - z" into
			// ["A - x", "C - y"] gets offs 1 and shifts C along.
			if (sb.charAt(0) != '0') {
				for (int j = 0; j < sortedCount; j++) {
					String label2 = sortedItems[j].getLabel();
					if (s.compareTo(label2) < 0) {
						offs = j; break;
					}
				}
			}
			System.arraycopy(sortedItems, offs, sortedItems, offs + 1, sortedCount - offs);
			System.arraycopy(sortedCodes, offs, sortedCodes, offs + 1, sortedCount - offs);
			sortedItems[offs] = new MenuEntry(s);
			sortedCodes[offs] = val.intValue();
			sortedCount++;
		}
		int extraCount = menuItems.size();
		MenuEntry[] items = new MenuEntry[preferredCount + sortedCount + extraCount];
		int[] codes = new int[preferredCount + sortedCount + extraCount];
		int index = 0;
		for (int j = 0; j < preferred.size(); j++) {
			if (preferredItems[j] != null) {
				items[index] = preferredItems[j];
				codes[index++] = preferredCodes[j];
			}
		}
		for (Enumeration e = menuItems.keys(); e.hasMoreElements();) {
			Integer i = (Integer)e.nextElement();
			items[index] = (MenuEntry)menuItems.get(i);
			codes[index++] = i.intValue();
		}
		// The sorted entries start after both the preferred and the extra entries.
		System.arraycopy(sortedItems, 0, items, preferredCount + extraCount, sortedCount);
		System.arraycopy(sortedCodes, 0, codes, preferredCount + extraCount, sortedCount);
		return new Object[] { items, codes };
	}

	protected final void addMenuItem(int index) {
		// The label comes from labelIds, so index must be within 0..11.
		menuItems.put(new Integer(index), new MenuEntry(keyLabelId(index)));
	}
	
	protected final void removeMenuItem(int index) {
		menuItems.remove(new Integer(index));
	}

	protected abstract void onUpdate();

	/**
	 * Lets the subclass update first, then leaves the screen if it now reports that it can exit.
	 */
	public final void update() {
		onUpdate();
		exitIfPossible();
	}
	
	protected final boolean exitIfPossible() {
		return tryExit(false);
	}
	
	/**
	 * Exits only when canExit is true and forceExit is false, by running the quit cleanup in
	 * handleCommandSafely.
	 */
	private final boolean tryExit(boolean forceExit) {
		if (canExit() && !forceExit) {
			handleCommandSafely(cmdQuit);
			return true;
		}
		return false;
	}

	/**
	 * Once action 2 sets exiting, every tick returns here. Otherwise, with day/night switching on
	 * (the default) and more than 60000 ms since the last update, the painter is rebuilt from the
	 * last position no older than the configured age.
	 */
	protected final void onTimerTick(ClockTick timer) {
		long now = System.currentTimeMillis();
		if (exiting) {
			return;
		}
		
		App appContext = App.getInstance();
		if (appContext.getMainController().getConfigStore().getBoolean("user.day_night_switching", true)
				&& lastRefreshTime + 60000 < now) {
			lastRefreshTime = now;
			gameScreen.setPainter(dayNightSwitch.update(timer, appContext.getLocationProvider().getLastPosition(appContext.getMaxPositionAge())));
		}
	}

	protected abstract void onRefresh();

	protected final void onRouteResult(Vector segments, RouteUpdate update) {
		// An invalid update changes nothing and triggers no refresh.
		if (!update.isValid()) {
			return;
		}

		routeState.fromId = update.getFromId();
		routeState.segment = update.getSegment();
		routeState.toId = update.getToId();
		routeState.target = update.getTarget();
		// Both ids being -1 means no segment. With a target, the view jumps to it and takes the
		// range from road type: 2 urban, 20 otherwise.
		if (routeState.fromId == -1 && routeState.toId == -1) {
			if (routeState.target != null) {
				routeState.point.set(routeState.target);
				routeState.heading = 0;
				speedMeter.setRange(limitFor(segments, routeState.segment));
			}
		} else {
			// Otherwise the range is the reach of the matched segments' bounds, grown to include
			// the current point.
			RouteResult bounds = segmentsFor(segments, routeState);
			bounds.include(routeState.point);
	
			// Both branches reset the heading to 0 before the range changes.
			routeState.heading = 0;
			speedMeter.setRange(estimateReach(bounds));
		}

		// Every valid update ends in a refresh, including the no-segment case without a target.
		onRefresh();
	}

	protected abstract void onTrackingStart();

	protected abstract void onTrackingStop();

	/**
	 * NaN samples are dropped before trafficInfo sees them. For GPS on, screen active, 25 > 20 and
	 * 6000 ms since the last activity (more than 5000), tracking starts.
	 */
	protected final void onSpeedUpdate(float speed) {
		if (Float.isNaN(speed)) {
			return;
		}

		trafficInfo.setSpeed(speed);
		if (isGpsActive() && active) {
			long now = System.currentTimeMillis();
			if (now - lastActivityTime > 5000 && speed > MIN_SPEED_AUTO_CENTER) {
				onTrackingStart();
			}
		}
		trafficInfo.flush();
	}

	protected boolean isGpsActive() {
		return deviceState.isGpsOn();
	}

	public void showDialogText(String string) {
		trafficInfo.setText(string);
		trafficInfo.refresh();
	}

	/**
	 * Integer.MIN_VALUE means no code, giving an Identified. Any other code gives a DetailedError
	 * carrying it. Posting cmdError makes runEventLoop throw the exception.
	 */
	public void showErrorMessage(String string, int code) {
		if (code != Integer.MIN_VALUE) {
			pendingException = new DetailedError(string, 2, code);
		} else {
			pendingException = new Identified(string, 2);
		}
		ui.getScreenManager().commandAction(cmdError, gameScreen);
	}

	/**
	 * The canvas is refreshed so the new state shows at once; back passes -1 to leave paused
	 * tracking.
	 */
	protected void setRouteState(int state) {
		routeTracker.setState(state);
		gameScreen.refresh();
	}

	protected abstract Hashtable getMenuItems();

	public abstract void onPointerDrag(int x, int y);

	public abstract void onPointerUp(int x, int y);

	public abstract void onPointerDown(int x, int y);

	public abstract void onMenuItems(Hashtable menus);

	public abstract void onPosition(LocationFix location, SpeedSample speeds,
			HeadingInfo heading, double verticalAccuracy, int i);

	public abstract void onSegmentChanged(NearestSegmentTracker i);

	public abstract void onReset();

	/** Shows the screen and runs its command loop until the user leaves it. */
	public abstract void start();

	/** Drops a screen that was made but will not be started. */
	public abstract void cancel();
	
}
