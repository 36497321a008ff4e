package unnamed;

/**
 * A search-hit menu entry with its position in the unsorted hit list and its two sort keys.
 */
public class SortedItem {
    public final MenuEntry item;
    public final int index;
    public final int secondary;
    public final int primary;

    public SortedItem(MenuEntry item, int index, int secondary, int primary) {
        this.item = item;
        this.index = index;
        this.secondary = secondary;
        this.primary = primary;
    }
}
