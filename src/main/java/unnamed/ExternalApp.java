package unnamed;

/**
 * The address of the companion application that the tools menu can open, or null when there is
 * none. App sets it from the "external.app" property.
 */
public final class ExternalApp {
    public static String link;

    private ExternalApp() {
    }
}
