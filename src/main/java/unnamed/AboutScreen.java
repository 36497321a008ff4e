package unnamed;

/**
 * The about box: the application version and the map data it was built with.
 */
public class AboutScreen extends AbstractPanel {
    public AboutScreen(AppController ui) {
        super(ui);
    }

    public void execute() {
        App app = App.getInstance();
        new Alert2(ui, Resources.getString(168) + "\n" + app.getVersion() + "\n"
                + app.getProperty("naviexpert.mapinfo")).show();
    }
}
