package unnamed;

/**
 * A table of strings addressed by index; an index outside it (such as -1)
 * gives "".
 */
public class NameTable {
    private final String[] strings;

    public NameTable(String[] strings) {
        this.strings = strings;
    }

    public String get(int index) {
        if (index < 0 || index >= strings.length || strings[index] == null) {
            return "";
        }
        return strings[index];
    }
}
