package unnamed;

/**
 * One kind of trip the server plans routes for (for example fastest or shortest), by id and
 * display name.
 */
public class TripType {
    public final int id;
    public final String name;

    public TripType(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
