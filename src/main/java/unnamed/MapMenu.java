/*
 * Runs the map menu and a place's action menu as blocking loops over ui.showMenu and select, and
 * each loop ends when the selected item is null. In execute, the map and layers entries lead to
 * picking a center and then destinations through RoutePicker, route and satellite go through
 * openDirections, and map data runs SortAction. showPlaceWithTitle offers directions, a new start
 * point, SMS sharing, saving and more actions for one Contact, and showActions handles those
 * further actions.
 */
package unnamed;

import java.util.Vector;

public class MapMenu extends AbstractPanel {
	private final MenuEntry layersItem;
	private final MenuEntry routeItem;
	private final MenuEntry mapItem;
	private final MenuEntry satelliteItem;
	private final MenuEntry mapDataItem;
	private MenuEntry[] activeItems;
	private final App app;
	private final MainController prefs;

	public MapMenu(App app, AppController loader) {
		// The five top-level entries are created once and reused by every buildMenu call.
		super(loader);
		this.layersItem = new MenuEntry(635, null, new MenuIcon(loader,
				Images.ICON_LAYERS));
		this.routeItem = new MenuEntry(610, null, new MenuIcon(loader,
				Images.ICON_ROUTE));
		this.mapItem = new MenuEntry(639, null, new MenuIcon(loader,
				Images.ICON_MAP));
		this.satelliteItem = new MenuEntry(638, null,
				new MenuIcon(loader, Images.ICON_SATELLITE));
		this.mapDataItem = new MenuEntry(374, null, new MenuIcon(loader,
				Images.ICON_EXIT));
		this.app = app;
		this.prefs = app.getMainController();
	}

	/**
	 * Order is map, layers, then route and satellite only while a trip is active, then map data. The
	 * menu is built once per execute call, so a later change in trip state is not reflected.
	 */
	private Menu buildMenu() {
		boolean tripActive = this.app.isTripActive();
		// Three fixed entries plus two for an active trip, so the array holds 3 or 5 and index
		// ends exactly at its length.
		this.activeItems = new MenuEntry[3 + (tripActive ? 2 : 0)];
		int index = 0;
		this.activeItems[index++] = this.mapItem;
		this.activeItems[index++] = this.layersItem;
		if (tripActive) {
			this.activeItems[index++] = this.routeItem;
			this.activeItems[index++] = this.satelliteItem;
		}
		this.activeItems[index++] = this.mapDataItem;
		return this.ui.showMenu(Resources.getString(11), this.activeItems);
	}

	public void execute() {
		Menu menu = buildMenu();
		LocationPicker pointPicker = new LocationPicker(this.ui);

		while (true) {
			RouteSettings routeConfig = this.app.getRouteSettings();
			CommandEntry selection = menu.select();
			MenuEntry action = selection.item;
			if (action == null) {
				return;
			}
			// The map data entry runs SortAction and then returns to this menu.
			if (action == this.mapDataItem) {
				new SortAction(this.ui).execute();
				continue;
			}
			Fix userLocation;
			if ((action == this.layersItem) || (action == this.mapItem)) {
				Contact mapCenter;
				if ((action == this.mapItem)
						|| !(this.prefs.getConfigStore().getBoolean("user.bgmap_visible", true))
						|| ((!(routeConfig.isSet())) && (!(App.getInstance()
								.ensureNetwork(true))))) {
					mapCenter = pointPicker.pick(Resources.getString(639));
					if (mapCenter == null) {
						continue;
					}
					userLocation = new Fix(mapCenter);
				} else {
					userLocation = null;
				}

				Contact selectedDestination;
				// Destinations are picked, saved and shown until the picker returns null or
				// showPlace returns true; either way the outer menu resumes.
				while ((selectedDestination = RoutePicker.pick(this.ui, routeConfig,
						userLocation)) != null) {
					LocationPicker.saveItem(this.ui, selectedDestination);
					if (showPlace(selectedDestination, true, false)) {
						break;
					}
				}
				continue;
			}
			if (action == this.routeItem) {
				openDirections(null, routeConfig);
			} else if (action == this.satelliteItem) {
				Contact contact = pointPicker.pickWithDefault(Resources.getString(638),
						CurrentLocation.get(), true);
				if (contact != null) {
					openDirections(contact, routeConfig);
				}
			}
		}
	}

	public void openPlace(Contact place) {
		// Each round centers the picker on the place picked in the round before; afterwards
		// control always falls through into the full map menu.
		while ((place = RoutePicker.pick(this.ui, this.app.getRouteSettings(),
				new Fix(place))) != null) {
			LocationPicker.saveItem(this.ui, place);
			if (showPlace(place, true, false)) {
				break;
			}
		}
		execute();
	}

	private void openDirections(Contact supplied, RouteSettings routeConfig) {
		// The route settings are centered on the recalculated contact at the stored static zoom,
		// or Theme.DEFAULT_ZOOM if unset, before the RoutePicker operation for the supplied
		// contact runs; a null pick changes nothing.
		RouteRecalculator routePlanner = new RouteRecalculator(this.app.getLocationProvider());
		Contact traceResult = routePlanner.pick(this.ui);
		if (traceResult != null) {
			float zoomLevel = this.prefs.getConfigStore().getFloat("mapview.zoom2d.value.static",
					Theme.DEFAULT_ZOOM);
			routeConfig.setCenter(new Fix(traceResult), zoomLevel);
			Operation task = RoutePicker.pick(this.ui, routeConfig, supplied, true);
			task.run();
		}
	}

	public boolean showPlace(Contact place, boolean fromMap, boolean fromMenu) {
		return showPlaceWithTitle(place, fromMap, fromMenu, "");
	}

	public boolean showPlaceWithTitle(Contact place, boolean fromMap, boolean fromMenu, String heading) {
		// A null place counts as handled, so callers looping on this result stop.
		if (place == null) {
			return true;
		}
		App application = App.getInstance();
		MenuEntry directionsItem = new MenuEntry(318, null, new MenuIcon(this.ui, Images.ICON_DIRECTIONS));
		MenuEntry saveItem = new MenuEntry(717, null, new MenuIcon(this.ui, Images.ICON_SAVE));
		MenuEntry shareSmsItem = new MenuEntry(270, null, new MenuIcon(this.ui, Images.ICON_SMS));
		MenuEntry selectStartItem = new MenuEntry(640, null, new MenuIcon(this.ui, Images.ICON_LAYERS));
		MenuEntry moreItem = new MenuEntry(351, null, new MenuIcon(this.ui, Images.ICON_INFO));

		Vector entries = new Vector();

		// Directions need an active trip, start selection appears only when not reached from the
		// map, and save only for an unstored place; SMS and more are always present.
		if (application.isTripActive()) {
			entries.addElement(directionsItem);
		}

		if (!fromMap) {
			entries.addElement(selectStartItem);
		}

		entries.addElement(shareSmsItem);

		if (!RouteSearchTask.isRouteStored(place)) {
			entries.addElement(saveItem);
		}

		entries.addElement(moreItem);
		MenuEntry[] menuArray = new MenuEntry[entries.size()];
		entries.copyInto(menuArray);

		// With fromMenu false one action ends the method; with fromMenu true the menu returns
		// until the user backs out or a branch returns early.
		while (true) {
			Menu menu = this.ui.showMenu(heading, menuArray);
			CommandEntry selection = menu.select();
			MenuEntry action = selection.item;
			if (action == null) {
				return false;
			}

			if (action == directionsItem) {
				try {
					MainMenuController syncApi = new MainMenuController(application, this.ui);
					Route routeRequest = buildRoute(place);
					syncApi.sendRequest(routeRequest, application.getRouteSettings());
				} catch (ServerException srex) {
					this.ui.showServerError(srex);
				}
				if (!fromMenu) {
					return true;
				}
			} else if (action == selectStartItem) {
				Contact startPoint = place;
				// If nothing is picked, the original place is shown again as not from the map,
				// which keeps the start-selection entry.
				place = RoutePicker.pick(this.ui, application.getRouteSettings(), new Fix(place));

				boolean pickedOnMap = (place != null);
				if (place == null) {
					place = startPoint;
				}

				if (showPlace(place, pickedOnMap, fromMenu)) {
					return true;
				}
				if (!fromMenu) {
					return false;
				}
			} else if (action == saveItem) {
				RouteSearchTask newRouteTask = new RouteSearchTask(this.ui);
				// A successful store shows a message and closes the menu; a failed one falls
				// through to the fromMenu check.
				if (newRouteTask.storeLocation(place)) {
					this.ui.showMessage(727);
					return false;
				}
			} else if (action == shareSmsItem) {
				new HistoryScreen(this.ui).sendSms(null, place);
			} else if (action == moreItem) {
				showActions(place, fromMenu);
			}
			if (!fromMenu) {
				return false;
			}
		}
	}

	public void showActions(Contact place, boolean selectResult) {
		MenuEntry addPointItem = new MenuEntry(750);
		MenuEntry viewMapItem = new MenuEntry(638);
		MenuEntry[] entries = new MenuEntry[] { addPointItem, viewMapItem };

		RouteEditor editor = new RouteEditor(this.ui);
		while (true) {
			Menu menu = this.ui.showMenu("", entries);
			CommandEntry selection = menu.select();
			MenuEntry action = selection.item;
			if (action == null) {
				return;
			}
			// The place is added to the main controller's stored route; selectResult false closes
			// the menu after either action.
			if (action == addPointItem) {
				if (editor.addNode(place, this.app.getMainController().getRouteStore().getRoute())) {
					this.ui.showMessage(727);
				}
				if (!selectResult) {
					return;
				}
			} else if (action == viewMapItem) {
				openDirections(place, this.app.getRouteSettings());
				if (!selectResult) {
					return;
				}
			}
		}
	}

	private Route buildRoute(Contact place) {
		// The request runs from the current location to the place, in that order.
		Route routeRequest = new Route();
		routeRequest.add(CurrentLocation.get());
		routeRequest.add(place);
		return routeRequest;
	}
}
