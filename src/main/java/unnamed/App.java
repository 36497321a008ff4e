package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDlet;

/**
 * The application: it keeps the MIDlet and its settings, creates the services on first use and
 * runs the start menu on its own thread. The MIDlet loads it by name, so it needs the public
 * no-argument constructor.
 */
public class App implements NavigationApp, Runnable {
    private static App instance;

    private MIDlet midlet;
    private Hashtable props;
    private SplashScreen splash;
    private DisplayController display;
    private AppController ui;
    private RecordStore fileStore;
    private MainController mainController;
    private RouteSettings routeSettings;
    private LocationProvider locationProvider;
    private AuthService authService;
    private SoundPlayer soundPlayer;
    private SmsService smsService;
    private PhoneBook phoneBook;
    private Service platform;
    private MapView mapView;
    private TileCache tileCache;
    private Notifier notifier;
    private Thread menuThread;

    public App() {
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    static MIDlet getMidlet(App app) {
        return app.midlet;
    }

    /**
     * Loads the string table, builds storage, the main controller and the UI service, starts the
     * GPS, the message service and the audio, and shows the progress on the splash screen.
     */
    public void init(MIDlet midlet, Hashtable props, SplashScreen splash) throws Exception {
        this.midlet = midlet;
        this.props = props;
        this.splash = splash;
        Resources.init(loadStrings("/res/strings.txt"));
        ExternalApp.link = getProperty("external.app");
        display = new DisplayController(Display.getDisplay(midlet));
        ui = new AppController(midlet, display);
        splash.showMessage(Resources.getString(98));
        fileStore = new RecordStore();
        mainController = new MainController(fileStore);
        mainController.registerModules(ui);
        mainController.initSession(ui);
        PreferenceRegistry prefs = mainController.getConfigStore();
        display.setBrightness((int) prefs.getLong("user.backlight_brightness", 100));
        display.setBacklightMode(prefs.getBoolean("user.backlight_shutdown", false) ? 2
                : prefs.getBoolean("user.keep_backlight", false) ? 1 : 0);
        GpsDevice gps = ((DefaultLocationProvider) getLocationProvider()).getDevice();
        gps.addListener(mainController.getTripCounter());
        gps.start();
        getSmsService();
        prepareAudio();
    }

    private static String[] loadStrings(String path) throws IOException {
        InputStream in = App.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException(path);
        }
        Reader r = new InputStreamReader(in, "UTF-8");
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int c;
        while ((c = r.read()) != -1) {
            if (c == '\n') {
                lines.addElement(line.toString());
                line.setLength(0);
            } else if (c != '\r') {
                line.append((char) c);
            }
        }
        lines.addElement(line.toString());
        r.close();
        String[] strings = new String[lines.size()];
        lines.copyInto(strings);
        return strings;
    }

    /**
     * Starts the start menu thread once; on a resume it shows the current screen again.
     */
    public synchronized void start() {
        if (menuThread == null) {
            menuThread = new Thread(this);
            menuThread.start();
        } else {
            display.resume();
        }
    }

    public void pause() {
    }

    public void destroy(boolean unconditional) {
        mainController.flushSession();
        if (smsService != null) {
            smsService.killWorker();
        }
    }

    /**
     * The start menu loop: the four tiles, Help, and Exit, which ends the MIDlet. The last tile
     * chosen is stored and selected again.
     */
    public void run() {
        GridMenu grid = new GridMenu(ui);
        MenuState menuState = mainController.getMenuState();
        grid.reset();
        splash = null;
        while (true) {
            grid.setSelected(menuState.getSelected());
            Command c = grid.open();
            int index = grid.indexOfCommand(c);
            if (index >= 0 && index < 4) {
                menuState.setSelected(index);
            }
            switch (index) {
                case 0:
                    new MainMenuController(this, ui).execute();
                    break;
                case 1:
                    new MapMenu(this, ui).execute();
                    break;
                case 2:
                    Contact place = new LocationPicker(ui).pick(Resources.getString(639));
                    if (place != null) {
                        new MapMenu(this, ui).openPlace(place);
                    }
                    break;
                case 3:
                    new MainMenu(ui).execute();
                    break;
                case 4:
                    new HelpMenuScreen(ui).execute();
                    break;
                case 5:
                    exit();
                    return;
                default:
                    break;
            }
        }
    }

    /**
     * Saves the session and ends the MIDlet; ExitTimer forces the end after 25 s if saving hangs.
     */
    private void exit() {
        new Thread(new ExitTimer(this)).start();
        destroy(true);
        midlet.notifyDestroyed();
    }

    public String getProperty(String key) {
        return (String) props.get(key);
    }

    public String getAppProperty(String key) {
        return midlet.getAppProperty(key);
    }

    public String getVersion() {
        return getProperty("naviexpert.version");
    }

    public String getBrand() {
        return getProperty("brand");
    }

    public int getWorkerPriority() {
        return Thread.NORM_PRIORITY;
    }

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * How old a last known position may be and still count, in ms.
     */
    public long getMaxPositionAge() {
        return Long.parseLong(getProperty("position.max_age"));
    }

    public DisplayController getDisplay() {
        return display;
    }

    public AppController getUi() {
        return ui;
    }

    public MainController getMainController() {
        return mainController;
    }

    public RecordStore getFileStore() {
        return fileStore;
    }

    public synchronized RouteSettings getRouteSettings() {
        if (routeSettings == null) {
            routeSettings = new RouteSettings(fileStore);
            try {
                routeSettings.load();
            } catch (Exception e) {
                routeSettings.clear();
            }
            // the rerouting flags follow the preferences that the trip options form shows
            PreferenceRegistry prefs = mainController.getConfigStore();
            routeSettings.setAutoRerouting(prefs.getBoolean("user.autorerouting_enabled", true));
            routeSettings.setEuropeanRerouting(
                    prefs.getBoolean("user.european_autorerouting_enabled", false));
        }
        return routeSettings;
    }

    public synchronized LocationProvider getLocationProvider() {
        if (locationProvider == null) {
            locationProvider = ServiceFactory.createDefaultLocationProvider();
        }
        return locationProvider;
    }

    public GpsStatus getPositionSource() {
        return ((DefaultLocationProvider) getLocationProvider()).getDevice();
    }

    /**
     * True when a GPS receiver is configured.
     */
    public boolean hasLocation() {
        return getProperty("gps.url") != null;
    }

    /**
     * True when the GPS receiver has a current fix.
     */
    public boolean hasGpsFix() {
        return hasLocation() && getLocationProvider().getCurrentPosition(new Fix());
    }

    /**
     * True while the map background is on; otherwise routes are shown as lists.
     */
    public boolean isMapMode() {
        return mainController.getConfigStore().getBoolean("map.landscape.enabled", true);
    }

    public boolean isTripActive() {
        return getRouteSettings().hasRoute();
    }

    public synchronized AuthService getAuthService() {
        if (authService == null) {
            authService = new AuthService();
        }
        return authService;
    }

    /**
     * Forgets the signed-in user: the next server request signs in again.
     */
    public synchronized void resetUser() {
        if (authService != null) {
            authService.close();
            authService = null;
        }
    }

    /**
     * True when a connection is open or may be opened: automatic connection is on, or the user
     * allows it when asked.
     */
    public boolean ensureNetwork(boolean ask) {
        if (getAuthService().isOnline()
                || mainController.getConfigStore().getBoolean("user.auto.server.connection", true)) {
            return true;
        }
        return ask && ui.confirm(56, 813);
    }

    public synchronized Service getPlatform() {
        if (platform == null) {
            platform = ServiceFactory.create();
        }
        return platform;
    }

    public synchronized SoundPlayer getSoundPlayer() {
        return soundPlayer;
    }

    /**
     * Creates the sound player if there is none yet; a device without a usable audio format
     * keeps none. Mp3Source leaves nothing abstract, so the plain subclass is the source.
     */
    public synchronized void prepareAudio() {
        if (soundPlayer == null) {
            try {
                soundPlayer = new SoundPlayer(new Mp3Source(new AudioSink()) {
                }, new SpeechEncoder(), display);
            } catch (IOException e) {
                soundPlayer = null;
            } catch (MediaException e) {
                soundPlayer = null;
            }
        }
    }

    /**
     * The voice volume slider is offered only to users with ordered packages.
     */
    public boolean isPremium() {
        return mainController.getConfigStore().getBoolean("user.has_ordered_packages", false);
    }

    /**
     * The received-message service, or null when the device cannot receive messages.
     */
    public synchronized SmsService getSmsService() {
        if (smsService == null) {
            SmsService service = new SmsService();
            if (!service.canProcess()) {
                return null;
            }
            smsService = service;
            smsService.start();
        }
        return smsService;
    }

    public synchronized PhoneBook getPhoneBook() {
        if (phoneBook == null) {
            phoneBook = new PhoneBook();
        }
        return phoneBook;
    }

    public synchronized TileCache getTileCache() {
        if (tileCache == null) {
            tileCache = new TileCache();
        }
        return tileCache;
    }

    public synchronized Notifier getNotifier() {
        if (notifier == null) {
            notifier = new Notifier();
        }
        return notifier;
    }

    public synchronized MapView getMapView() {
        if (mapView == null) {
            mapView = new MapView(getRouteSettings(), ui);
        }
        return mapView;
    }

    /**
     * Opens a URL, a phone number or another application through the platform.
     */
    public void open(String url) {
        try {
            if (midlet.platformRequest(url)) {
                exit();
            }
        } catch (ConnectionNotFoundException e) {
            ui.showError(e.getMessage());
        }
    }

    public void openExternalApp() {
        open(ExternalApp.link);
    }

    /**
     * Shows the update notice the server sent and, when confirmed, opens the download address.
     */
    public void startUpdate(boolean ask) {
        String info = mainController.getConfigStore().getString("user.update.info", "");
        if (!ask || ui.confirm(Resources.getString(524), info)) {
            open(getProperty("update.url"));
        }
    }
}
