/*
 * Runs the POI display settings menu and edits values in the main controller's config store and
 * POI filter settings through forms. Each menu entry opens its own dialog, and the menu returns
 * afterwards until the user backs out.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public class SettingsScreen extends AbstractPanel {
	private final MainController session;
	private final PreferenceRegistry settings;

	public SettingsScreen(AppController loader) {
		super(loader);
		this.session = App.getInstance().getMainController();
		this.settings = this.session.getConfigStore();
	}

	public void execute() {
		MenuEntry labelsItem = new MenuEntry(552);
		MenuEntry countItem = new MenuEntry(553);
		MenuEntry poiDisplayItem = new MenuEntry(538);
		MenuEntry namesItem = new MenuEntry(549);
		MenuEntry poiLevelItem = new MenuEntry(559);
		MenuEntry[] menuItems = new MenuEntry[] { poiDisplayItem, labelsItem, countItem, namesItem,
				poiLevelItem };

		Menu menu = this.ui.showMenu(Resources.getString(560), menuItems);

		while (true) {
			CommandEntry selection = menu.select();
			MenuEntry action = selection.item;
			if (action == null) {
				return;
			}
			if (action == poiDisplayItem) {
				new OptionScreen(this.ui).execute();
			} else if (action == labelsItem) {
				togglePoiNames();
			} else if (action == countItem) {
				editPoiCount();
			} else if (action == namesItem) {
				editLabelList();
			} else if (action == poiLevelItem) {
				editPoiVisibility();
			}
		}
	}

	private void editPoiVisibility() {
		// The stored level indexes the five labels below and defaults to 3; the chosen index is
		// saved back as is.
		int selectedLevel = (int) this.settings.getLong("settings.showing.poi.visibilityLevel", 3);
		String[] levels = new String[] { Resources.getString(557),
				Resources.getString(555),
				Resources.getString(556),
				Resources.getString(554),
				Resources.getString(558) };
		ChoiceField field = new ChoiceField(559, levels, selectedLevel);

		if (this.ui.showForm(559, new CheckList(field))) {
			this.settings.putLong("settings.showing.poi.visibilityLevel", field.getSelectedIndex());
		}
	}
	
	private static MenuEntry[] buildItems(String[] items) {
		// Slot 0 is the add-new entry, so filter i sits at menu index i + 1.
		MenuEntry[] array = new MenuEntry[items.length + 1];
		array[0] = new MenuEntry(545);

		for (int i = 0; i < items.length; i++) {
			array[i + 1] = new MenuEntry(items[i]);
		}

		return array;
	}

	private void editLabelList() {
		PoiFilterSettings filters = this.session.getPoiFilterSettings();
		int selectedIndex = 0;

		while (true) {
			// The list and its menu are rebuilt on each pass, so additions, edits and removals
			// show at once.
			String[] labels = filters.getFilters();
			MenuEntry[] menuItems = buildItems(labels);
			Menu menu = this.ui.showMenu(Resources.getString(549), menuItems);
			CommandEntry selection = menu.select();
			MenuEntry action = selection.item;
			if (action == null) {
				return;
			}
			int index = selection.index;
			if (0 == index) {
				InputField inputField = new InputField(545, "", 100);
				if (this.ui.showForm(545, new CheckList(inputField)
						.add(new TextField2(546)))) {
					String value = inputField.getText();
					// An empty filter needs confirmation; declining returns to the list without
					// adding it.
					if ("".equals(value)
							&& !this.ui.confirm(56, 537)) {
						continue;
					}
					filters.addFilter(value);
				}
			} else if (0 < index) {
				int arrayIndex = index - 1;
				String currentValue = labels[arrayIndex];
				InputField editField = new InputField(547, currentValue, 100);
				Command deleteCommand = new Command(Resources.getString(548),
						Command.ITEM, 1);
				Command result = this.ui.showForm(547, new CheckList(
						editField), new Command[] { deleteCommand });

				// Delete removes the filter, confirm saves the edited text, and any other result
				// leaves it unchanged.
				if (result == deleteCommand) {
					filters.removeFilter(arrayIndex);
				} else if (result == this.ui.confirmCommand) {
					filters.setFilter(arrayIndex, editField.getText());
				}
			}
		}
	}

	private void editPoiCount() {
		int maxCount = (int) this.settings.getLong("settings.showing.poi.numbers", 50);

		NumberField countField = new NumberField(553, maxCount);

		// The form repeats until a valid value is saved or the form is cancelled: negative values
		// show an error, and values above 75 need confirmation, so 80 is stored only once
		// confirmed while 60 is stored at once.
		while (this.ui.showForm(553, new CheckList(countField))) {
			int value = countField.getValue();
			if (value < 0) {
				this.ui.showMessage(494);
				continue;
			}
			if (value <= 75 || this.ui.confirm("", Resources.getString(493))) {
				this.settings.putLong("settings.showing.poi.numbers", value);
				return;
			}
		}
	}

	private void togglePoiNames() {
		CheckItem displayNamesItem = new CheckItem(552, 380,
				this.settings.getBoolean("settings.showing.poi.names", true));

		if (this.ui.showForm(552, new CheckList(displayNamesItem))) {
			// The check state is saved under the same key its default was read from.
			displayNamesItem.saveTo(this.settings, "settings.showing.poi.names");
		}
	}
}
