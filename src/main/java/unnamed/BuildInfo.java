package unnamed;

/**
 * The build number of this application, from the "build.number" setting.
 */
public final class BuildInfo {
    private BuildInfo() {
    }

    public static int getBuildNumber() {
        return Integer.parseInt(App.getInstance().getProperty("build.number"));
    }
}
