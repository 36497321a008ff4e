package unnamed;

/**
 * Told when the user changes a choice on a sound settings form. The settings are written only when
 * the form is confirmed, so these hooks do nothing unless a subclass previews the change.
 */
public class ChoiceListener {
    protected final SoundSettingsScreen screen;

    public ChoiceListener(SoundSettingsScreen screen) {
        this.screen = screen;
    }

    public void onIndexChanged(int index) {
    }

    public void onItemChanged(String item) {
    }
}
