/*
 * Appends ints into an array that doubles in size when it is full.
 */
package unnamed;

/**
 * A growable list of ints.
 */
public class IntList {
    private int[] items;
    private int size;

    public IntList(int capacity) {
        items = new int[Math.max(capacity, 1)];
    }

    public void add(int v) {
        if (size == items.length) {
            // The constructor's minimum capacity of 1 means this never doubles zero, so a
            // requested capacity of 0 grows 1, 2, 4.
            int[] grown = new int[size * 2];
            System.arraycopy(items, 0, grown, 0, size);
            items = grown;
        }
        items[size++] = v;
    }

    public int size() {
        return size;
    }

    public int get(int index) {
        return items[index];
    }
}
