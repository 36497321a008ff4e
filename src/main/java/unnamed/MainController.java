/*
 * Builds every stored record on one RecordStore in the constructor, then loads them in a fixed
 * order through registerModules. A failed load wipes that record and reports it, and loading goes
 * on with the rest. The class also opens the session, hands out the records through getters,
 * copies the category and filter lists in and out under one lock, and wipes or reapplies groups of
 * records through applyChanges. Calls that use the session need initSession to have run first.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Owns every stored record of the app, all built on one RecordStore. Groups of them are loaded,
 * reset and shared from here.
 */
public class MainController {

    /**
     * Set only by initSession. It is null before that, so getSession, flushSession and
     * buildUserAgent depend on that call.
     */
    private Session session;
    private final DataStore dataStore;
    private final PoiFilterSettings poiFilterSettings;
    private final CityDatabase cityDatabase;
    private final CategoryList categoryList;
    private final FilterList filterList;
    private final RouteHelper routeHelper;
    private final ListRecord categoryLayer;
    private final ListRecord filterLayer;
    private final HistoryList history;
    private final TripInfoStorage tripInfoStorage;
    private final RouteStore routeStore;
    private final PointCache pointCache;
    private final PreferenceRegistry configStore;
    private final Odometer tripCounter;
    private final MenuState menuState;
    private final TripTracker tripTracker;
    private final NetworkMonitor networkMonitor;
    private final LocationSender locationSender;
    private final AccountInfo accountInfo;
    private final RoadList roadList;
    /**
     * Guards categoryList and filterList together, so readers never see one replaced and the other
     * not.
     */
    private final Object lock;

    public MainController(RecordStore store) {
        lock = new Object();
        configStore = new PreferenceRegistry(store);
        tripCounter = new Odometer(store);
        locationSender = new LocationSender(store);
        dataStore = new DataStore(store);
        history = new HistoryList(store);
        poiFilterSettings = new PoiFilterSettings(store);
        cityDatabase = new CityDatabase(store);
        categoryList = new CategoryList();
        filterList = new FilterList();
        categoryLayer = new ListRecord(categoryList, "nx.lan.cat", store);
        filterLayer = new ListRecord(filterList, "nx.lnd.flt", store);
        routeHelper = new RouteHelper(store);
        routeStore = new RouteStore(store);
        pointCache = new PointCache(store);
        tripInfoStorage = new TripInfoStorage(store);
        tripTracker = new TripTracker(store);
        networkMonitor = new NetworkMonitor(store);
        menuState = new MenuState(store);
        accountInfo = new AccountInfo(store);
        roadList = new RoadList(configStore);
    }

    /**
     * Loads each record through runSafely. The two numbers are the message ids used on failure,
     * with -1 meaning no context message. Preferences, trip counter and menu state load first.
     */
    public final void registerModules(AppController controller) {
        runSafely(controller, configStore, 405, 404);
        runSafely(controller, tripCounter, 405, 404);
        runSafely(controller, menuState, 405, 404);
        runSafely(controller, dataStore, 86, 85);
        runSafely(controller, poiFilterSettings, 86, 368);
        runSafely(controller, cityDatabase, 370, 369);
        runSafely(controller, categoryLayer, 370, 369);
        runSafely(controller, filterLayer, 370, 369);
        runSafely(controller, routeHelper, 378, 377);
        runSafely(controller, routeStore, 693, 690);
        runSafely(controller, history, 615, 614);
        runSafely(controller, pointCache, 693, 387);
        runSafely(controller, tripInfoStorage, 661, 123);
        runSafely(controller, tripTracker, -1, 124);
        runSafely(controller, networkMonitor, -1, 124);
        runSafely(controller, locationSender, 405, 404);
        runSafely(controller, accountInfo, 405, 404);
    }

    /**
     * A first IOException is reported with message 400 and the session is built once more. If that
     * retry fails with a ConnectionException, or with a StorageException whose cause is one, a
     * RuntimeException is thrown with text 399 followed by 389. Any other StorageException throws
     * with 399 followed by 392.
     */
    public void initSession(AppController controller) {
        try {
            session = new Session();
        } catch (IOException e) {
            ErrorMessages.reportError(controller, e, 400);
            String fallbackMessage = Resources.getString(399);
            try {
                session = new Session();
            } catch (ConnectionException e2) {
                throw new RuntimeException(new StringBuffer().append(fallbackMessage).append(Resources.getString(389)).toString());
            } catch (StorageException e2) {
                if (e2.cause instanceof ConnectionException) {
                    throw new RuntimeException(new StringBuffer().append(fallbackMessage).append(Resources.getString(389)).toString());
                }
                throw new RuntimeException(new StringBuffer().append(fallbackMessage).append(Resources.getString(392)).toString());
            }
        }
    }

    /**
     * Loads one record. On an IOException or a VersionException the record is cleared, so later
     * use starts empty. An IOException is reported through ErrorMessages with errorMessageId. A
     * version clash shows string 390, then the context string unless its id is -1, then the error
     * string, joined with no separator. Other exceptions propagate.
     */
    private static void runSafely(AppController controller, StoredRecord record, int contextMessageId, int errorMessageId) {
        try {
            record.load();
        } catch (IOException e) {
            record.clear();
            ErrorMessages.reportError(controller, e, errorMessageId);
        } catch (VersionException e) {
            record.clear();
            StringBuffer buffer = new StringBuffer();
            buffer.append(Resources.getString(390));
            if (contextMessageId != -1) {
                buffer.append(Resources.getString(contextMessageId));
            }
            buffer.append(Resources.getString(errorMessageId));
            controller.showError(buffer.toString());
        }
    }

    public Session getSession() {
        return session;
    }

    public DataStore getDataStore() {
        return dataStore;
    }

    public HistoryList getHistory() {
        return history;
    }

    public RouteStore getRouteStore() {
        return routeStore;
    }

    public PointCache getPointCache() {
        return pointCache;
    }

    public PreferenceRegistry getConfigStore() {
        return configStore;
    }

    public NetworkMonitor getNetworkMonitor() {
        return networkMonitor;
    }

    public LocationSender getLocationSender() {
        return locationSender;
    }

    public void flushSession() {
        try {
            session.flush();
        } catch (StorageException e) {
        }
    }

    public TripInfoStorage getTripInfoStorage() {
        return tripInfoStorage;
    }

    public PoiFilterSettings getPoiFilterSettings() {
        return poiFilterSettings;
    }

    public CityDatabase getCityDatabase() {
        return cityDatabase;
    }

    public CategoryList getCategoryList() {
        return categoryList;
    }

    public FilterList getFilterList() {
        return filterList;
    }

    public Odometer getTripCounter() {
        return tripCounter;
    }

    public MenuState getMenuState() {
        return menuState;
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public RoadList getRoadList() {
        return roadList;
    }

    // User id followed by whichever platform properties are available
    public byte[] buildUserAgent() {
        String[] keys = new String[]{"microedition.platform", "microedition.encoding", "microedition.configuration", "microedition.profiles"};
        StringBuffer buffer = new StringBuffer(session.getUserId());
        for (int i = 0; i < keys.length; i++) {
            String val = System.getProperty(keys[i]);
            if (val != null) {
                buffer.append(val);
            }
        }
        // The pieces are joined with no separator and encoded with the platform default charset.
        // For example, user id u1 with only a platform value P yields the bytes of u1P.
        return buffer.toString().getBytes();
    }

    /**
     * Replaces the held lists with copies of the given ones, then persists both layers, all under
     * the lock. If a save throws, the in-memory lists stay replaced.
     */
    public void loadLists(CategoryList newCategories, FilterList newFilters) throws StorageException {
        synchronized (lock) {
            categoryList.copyFrom(newCategories);
            filterList.copyFrom(newFilters);
            categoryLayer.save();
            filterLayer.save();
        }
    }

    public void saveLists(CategoryList targetCategories, FilterList targetFilters) {
        synchronized (lock) {
            targetCategories.copyFrom(categoryList);
            targetFilters.copyFrom(filterList);
        }
    }

    public RouteHelper getRouteHelper() {
        return routeHelper;
    }

    public String[] getRecordNames() {
        String[] names;
        synchronized (lock) {
            names = categoryList.getNames(filterList);
        }
        return names;
    }

    /**
     * Each array slot selects a group: 0 data store, 1 routes, 2 point cache, 3 user settings plus
     * a user reset, 4 trip info, 6 location settings, 7 map settings, 8 tile cache, and 5 both
     * location and map. The array needs at least nine entries. Slot 5 runs last, so with slots 5
     * and 6 both set, the location settings are applied twice.
     */
    public void applyChanges(boolean[] reapplySettings) {
        if (reapplySettings[0]) {
            dataStore.clear();
        }
        if (reapplySettings[1]) {
            routeStore.clear();
        }
        if (reapplySettings[2]) {
            pointCache.clear();
        }
        if (reapplySettings[3]) {
            configStore.clear();
            tripCounter.clear();
            menuState.clear();
            poiFilterSettings.clear();
            accountInfo.clear();
            App.getInstance().resetUser();
        }
        if (reapplySettings[4]) {
            tripInfoStorage.clear();
        }
        if (reapplySettings[6]) {
            applyLocationSettings();
        }
        if (reapplySettings[7]) {
            applyMapSettings();
        }
        if (reapplySettings[8]) {
            App.getInstance().getTileCache().clear();
        }
        if (reapplySettings[5]) {
            applyLocationSettings();
            applyMapSettings();
        }
    }

    /**
     * Clears both list layers and turns the landscape preference back on. The map reload task runs
     * only when the navigation check returns 0; any other result skips it.
     */
    private void applyMapSettings() {
        filterLayer.clear();
        categoryLayer.clear();
        configStore.putBoolean("map.landscape.enabled", true);
        AppController controller = App.getInstance().getUi();
        switch (new NavigationMenu(controller).checkOrdered()) {
            case 0:
                controller.runTask(98, new MapReloadTask());
                break;
        }
    }

    /**
     * Clears the city database. Only when the navigation check returns 0 do the two permission
     * tasks run, in order, followed by a reload of the database.
     */
    private void applyLocationSettings() {
        cityDatabase.clear();
        AppController controller = App.getInstance().getUi();
        switch (new NavigationMenu(controller).checkOrdered()) {
            case 0:
                controller.runTask(98, new LocationPermission());
                controller.runTask(98, new StoragePermission());
                cityDatabase.reload();
                break;
        }
    }

    public TripTypes getTripTypes() {
        return tripTracker.getTypes();
    }

    public void readTripType(DataInputStream stream) throws IOException {
        tripTracker.read(stream);
        TripTypes types = tripTracker.getTypes();
        tripTracker.commit();
        // The int is read from the stream whether or not a saved value exists, because the default
        // argument is evaluated first. The stream therefore always advances by four bytes here.
        int savedType = (int) configStore.getLong("user.trip_type", (long) stream.readInt());
        // Keeps the saved trip type only if it matches the id of a known type; otherwise it is
        // reset to 0. For example, a saved 5 with known ids 1 and 2 stores 0.
        int found = 0;
        TripType[] knownTypes = types.getTypes();
        for (int i = 0; i < knownTypes.length; i++) {
            if (knownTypes[i].id == savedType) {
                found = 1;
                break;
            }
        }
        if (found == 0) {
            configStore.putLong("user.trip_type", 0L);
        } else {
            configStore.putLong("user.trip_type", savedType);
        }
        tripTracker.save();
    }
}
