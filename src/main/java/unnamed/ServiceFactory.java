package unnamed;

/**
 * Creates the platform services.
 *
 */
abstract class ServiceFactory {

    /**
     * Creates the service implementation.
     */
    public static Service create() {
        try {
            // The implementation class is looked up by name at run time. Any failure, including a
            // class that is not a Service, becomes a RuntimeException naming the exception class
            // and its message.
            Class implClass = ServiceFactory.loadImplClass();
            return (Service) implClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("DEV:" + e.getClass() + ":"
                    + e.getMessage());
        }
    }

    private static Class loadImplClass()
            throws ClassNotFoundException {
        // forName takes a fully qualified name, so this must match the class name exactly.
        return Class.forName("unnamed.Service");
    }

    public static final int getVersionCode() {
        return 327686;
    }

    /**
     * Creates the default location provider.
     * @return The location provider for the platform.
     */
    public static final LocationProvider createDefaultLocationProvider() {
        return new DefaultLocationProvider();
    }
}
