package unnamed;

/**
 * The volume (0..100 %) that the slider of a sound settings form shows now, before it is saved.
 */
public class VolumeBox {
    public int percent;
}
