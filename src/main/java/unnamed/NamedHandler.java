package unnamed;

/**
 *
 * A named handler belonging to an owner object.
 */
class NamedHandler {

    /**
     * The owner of the handler.
     */
    final Object owner;
    /**
     * The name of the handler.
     */
    final String name;
    /**
     * The callback of the handler.
     */
    Callback handler;

    /**
     * Creates a named handler for the given owner.
     * @param owner The owner creating this handler.
     * @param name The name for the handler.
     */
    NamedHandler(Object owner, String name) {
        // Owner and name are fixed at creation. The handler stays null until assigned.
        this.owner = owner;
        this.name = name;
    }
}
