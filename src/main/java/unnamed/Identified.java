package unnamed;

/**
 * An unchecked exception that carries an id: a message kind when thrown, or a plain id when a
 * subclass uses it as an id holder.
 */
public class Identified extends RuntimeException {
    private final int id;

    public Identified(int id) {
        this.id = id;
    }

    public Identified(String message, int id) {
        super(message);
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
