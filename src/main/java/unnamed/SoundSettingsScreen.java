/*
 * Builds a settings form of sound options, shows it, and on confirmation writes each choice to the
 * player and to the configuration store. The hands-free toggle and the automatic volume choice
 * appear only when a sound player exists, and the volume slider only when the app is also premium.
 * Road warnings, hazard warnings and the turn sound always appear. Each create method has a
 * matching save method that ignores a null item. applyVolume offers just the two volume controls.
 */
package unnamed;

public class SoundSettingsScreen extends AbstractPanel {
	private final SoundPlayer player;
	private final PreferenceRegistry settings;

	public SoundSettingsScreen(AppController ui) {
		super(ui);
		
		App appContext = App.getInstance();
		
		player = appContext.getSoundPlayer();
		settings = appContext.getMainController().getConfigStore();
	}

	public void execute() {
		CheckList list = new CheckList();
		RoadList roads =
			App.getInstance().getMainController().getRoadList();
		CheckItem handsFree = createHandsFreeToggle();
		if (null != handsFree) {
			list.add(handsFree);
		}
		VolumeSlider volume = createVolumeSlider();
		if (null != volume) {
			list.add(volume);
		}
		ChoiceField autoVolume = createAutoVolumeChoice();
		if (null != autoVolume) {
			list.add(autoVolume);
		}
		final CheckGroup roadWarnings = createRoadList(roads);
		list.add(roadWarnings);
		final CheckGroup warnings = createWarningsList();
		list.add(warnings);
		final CheckItem turnSound = new CheckItem(576, 380,
				settings.getBoolean("sound.add_turn_sound", true));
		list.add(turnSound);
		// Nothing is saved unless the form is confirmed. A false result from applying road choices
		// shows an error, but the remaining settings are still saved and the player task still
		// runs.
		if (ui.showForm(732, list)) {
			saveHandsFree(handsFree);
			saveVolumes(volume, autoVolume);
			if (!applyChoices(roads, roadWarnings)) {
				ui.showError(114, 126);
			}
			saveWarnings(warnings);
			turnSound.saveTo(settings, "sound.add_turn_sound");
			ui.runTask(732, new PlayerTask());
		}
	}

	/**
	 * The indices follow the order of the values in createWarningsList, so both lists must stay in
	 * step.
	 */
	private void saveWarnings(CheckGroup warnings) {
		boolean[] states = warnings.getStates();
		settings.putBoolean("user.dangerous_places_warn", states[0]);
		settings.putBoolean("user.radars_warn", states[1]);
		settings.putBoolean("user.road_control_warn", states[2]);
	}

	private CheckGroup createWarningsList() {
		String[] warnings = {Resources.getString(581), Resources.getString(583),
				Resources.getString(582)};
		boolean[] values = {
				settings.getBoolean("user.dangerous_places_warn", true),
				settings.getBoolean("user.radars_warn", true),
				settings.getBoolean("user.road_control_warn", true)
		};
		return new CheckGroup(Resources.getString(580), warnings, values);
	}

	private CheckItem createHandsFreeToggle() {
		if (null != player) {
			// Starts from the player's current hands-free state rather than the stored setting.
			CheckItem check = new CheckItem(180, 380, player.isHandsFree());
			check.setHelpId(181);
			return check;
		}
		return null;
	}

	private ChoiceField createAutoVolumeChoice() {
		if (null != player) {
			// Entry positions are the stored auto-volume levels, 0..3; readAutoVolume defaults to
			// 1, the "+2" entry.
			String[] levels = {Resources.getString(464),
					Resources.getString(144) + " (+2)",
					Resources.getString(143) + " (+4)",
					Resources.getString(142) + " (+6)"};
			ChoiceField field = new ChoiceField(741, levels, readAutoVolume(settings));
			field.setListener(new ChoiceListener(this));
			field.setHelpId(742);
			return field;
		}
		return null;
	}

	private VolumeSlider createVolumeSlider() {
		final VolumeBox box = new VolumeBox();
		// The slider is offered only on premium, and only with a player. Otherwise it is null and
		// saveVolumes leaves the volume alone.
		if (null == player) {
			return null;
		}
		if (App.getInstance().isPremium()) {
			// The slider runs 0..10 in tenths of the player's percent, using integer division, so
			// 85% starts at 8.
			VolumeSlider slider = new VolumeSlider(744, player.getVolumePercent() / 10, 10);
			slider.setListener(new SliderListener(this, box));
			slider.setHelpId(742);
			return slider;
		}
		return null;
	}

	private CheckGroup createRoadList(RoadList roads) {
		String[] items = roads.getItems();
		boolean[] ticked = roads.getSelection();
		CheckGroup group = new CheckGroup(Resources.getString(578), items, ticked);
		group.setHelpId(579);
		return group;
	}

	private void saveHandsFree(CheckItem check) {
		if (check != null && check.isAvailable()) {
			if (null != player) {
				boolean state = check.isChecked();
				player.setHandsFree(state);
				// Stored as 1 or 0 in a long, alongside setting the player.
				settings.putLong("user.hands-free", state?1:0);
			}
		}
	}

	/**
	 * Saves are guarded by null checks, because the matching create methods return null for
	 * missing controls.
	 */
	private void saveVolumes(VolumeSlider slider, ChoiceField autoVolume) {
		if (slider != null && slider.isAvailable()) {
			// Scales the slider back to a percent; slider 8 gives 80, so rounding from the initial
			// division is not recovered.
			int vol = slider.getValue() * 10; //0..100
			// The store gets what setVolumePercent returns rather than the requested value.
			App.getInstance().getMainController().getConfigStore().putLong(
					"sound.volume",
					player.setVolumePercent(vol));
		}
		if (autoVolume != null && autoVolume.isAvailable()) {
			int vol = autoVolume.getSelectedIndex();
			App.getInstance().getMainController().getConfigStore().putLong(
					"sound.auto_volume",
					player.setVolumeLevel(vol));
		}
	}

	/**
	 * Reports true when the road list is missing or unavailable, so the caller shows no error in
	 * that case.
	 */
	private boolean applyChoices(RoadList roads, CheckGroup roadWarnings) {
		if (roadWarnings != null && roadWarnings.isAvailable()) {
			return roads.apply(roadWarnings.getStates());
		}
		return true;
	}

	public void applyVolume() {
		final CheckList list = new CheckList();
		VolumeSlider volume = createVolumeSlider();
		if (volume != null) {
			list.add(volume);
		}
		ChoiceField autoVolume = createAutoVolumeChoice();
		if (autoVolume != null) {
			list.add(autoVolume);
		}
		// The form is shown only if at least one volume control exists; on cancel nothing changes.
		if (list.getItems().length > 0 && ui.showForm(732, list)) {
			saveVolumes(volume, autoVolume);
		}
	}

	/**
	 * Defaults to 80 when no volume has been stored.
	 */
	public static int readVolume(PreferenceRegistry settings) {
		return (int)settings.getLong("sound.volume", 80);
	}

	public static int readAutoVolume(PreferenceRegistry settings) {
		return (int)settings.getLong("sound.auto_volume", 1);
	}

	// accessors used by the listeners
	static PreferenceRegistry getSettings(SoundSettingsScreen screen) {
		return screen.settings;
	}

	static SoundPlayer getPlayer(SoundSettingsScreen screen) {
		return screen.player;
	}
}
