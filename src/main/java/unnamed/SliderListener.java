package unnamed;

/**
 * Keeps the volume of a sound settings form up to date while its slider (in tenths) moves.
 */
public class SliderListener extends ChoiceListener {
    private final VolumeBox box;

    public SliderListener(SoundSettingsScreen screen, VolumeBox box) {
        super(screen);
        this.box = box;
    }

    public void onIndexChanged(int index) {
        box.percent = index * 10;
    }
}
