package unnamed;

/**
 * Array helpers.
 */
public final class ListUtil {
    private ListUtil() {
    }

    /**
     * Sorts in place in ascending order; equal items keep their order.
     */
    public static void sort(Object[] arr, ItemComparator cmp) {
        for (int i = 1; i < arr.length; i++) {
            Object x = arr[i];
            int j = i - 1;
            while (j >= 0 && cmp.compare(arr[j], x) > 0) {
                arr[j + 1] = arr[j];
                j--;
            }
            arr[j + 1] = x;
        }
    }
}
