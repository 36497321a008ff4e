package unnamed;

/**
 * Orders two items for ListUtil.sort: negative, zero or positive.
 */
public interface ItemComparator {
    int compare(Object a, Object b);
}
