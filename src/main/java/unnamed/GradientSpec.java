package unnamed;

/**
 * The specification of a gradient that is formed by a set of images.
 */
class GradientSpec {
    public static final int[] ROUTE_COLORS =
        new int[] {
            0xff0000, 0x000000, 0x208020
    };

    public static final int[] SPEED_COLORS =
        new int[] {
            0xffffff, 0xffff00, 0xffffff
    };

    public static final int[] TRAFFIC_COLORS =
        new int[] {
            0xff0000, 0xffff00, 0x208020
    };

    public static final int[] PLAIN_COLORS =
        new int[] {
            0xffffff, 0x000000, 0xffffff
    };

    /**
     * Maps each slot to the index of its image.
     */
    private final static int[] slotOrder = {
        2,
        3,
        4,
        5,
        0,
        1,
    };

    // Have those slots for which images exist.
    private final boolean[] present;

    // The images that make up the gradient.
    private final Picture[] images;

    public final boolean shaded;

    public final float factor;

    /**
     * Creates a new gradient spec from this list of images.
     * @throws IllegalArgumentException if img.length is not six
     * @throws NullPointerException if img is null
     */
    public GradientSpec(float factor, boolean shaded, Picture[] img)
        throws IllegalArgumentException {
        // Exactly six images are needed, one for each slot.
        if (img.length != slotOrder.length) {
            throw new IllegalArgumentException();
        }

        // The caller's array is kept, not copied, and its null entries are filled in below.
        this.images = img;
        this.present = new boolean[slotOrder.length];

        // present is indexed by slot. present[i] records whether img[slotIndex(i)] was non-null
        // before any gaps were filled.
        for (int i = 0; i < slotOrder.length; i++) {
            this.present[i] = img[slotIndex(i)] != null;
        }

        this.factor = factor;
        this.shaded = shaded;

        // all images that are 'nil' have to be replaced by non 'nil'
        Picture firstImage = null;

        // Takes the first non-null image in array order. If every entry is null, the gaps stay
        // null.
        for (int i = 0; i < slotOrder.length; i++) {
            Picture image = this.images[i];

            if (image != null) {
                firstImage = image;
                break;
            }
        }

        for (int i = 0; i < slotOrder.length; i++) {
            if (this.images[i] == null) {
                this.images[i] = firstImage;
            }
        }
    }

    /**
     * Indexes the image array directly. To fetch the image of a slot, pass slotIndex(slot).
     */
    public Picture imageAt(int slotIndex) {
        return this.images[slotIndex];
    }

    public boolean isPresent(int index) {
        return this.present[index];
    }

    /**
     * Example: slot 0 maps to image 2, and slot 4 maps to image 0.
     */
    public static int slotIndex(int index) {
        return slotOrder[index];
    }

}
