package unnamed;

/**
 * A decoded image of a map style, such as the images of a GradientSpec.
 */
public interface Picture {
}
