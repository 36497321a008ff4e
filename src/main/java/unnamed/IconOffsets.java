package unnamed;

/**
 * Position of each start menu tile icon inside its tile, in tile order. The 40x40 icons sit
 * centred above the label band of the 72x72 tile image.
 */
public final class IconOffsets {
    public static final int[] X_OFFSETS = {16, 16, 16, 16};
    public static final int[] Y_OFFSETS = {4, 4, 4, 4};

    private IconOffsets() {
    }
}
