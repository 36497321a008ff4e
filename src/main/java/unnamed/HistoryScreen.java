/*
 * Runs the message-history menu: sending a new SMS with a location, and browsing, viewing,
 * deleting or clearing logged messages. showHistoryOptions and getEntryFor both build their list
 * through showList, which puts the newest entry first, so a list row maps back to log index size -
 * 1 - row. showEntry then acts on that log index. sendSms loops a form until it has a location and
 * a valid number, then optionally asks for confirmation before running the send task.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public class HistoryScreen implements MenuAction {
	private AppController context;
	/**
	 * Captured once at construction; when null, showHistory, sendSms and getEntryFor return
	 * without showing anything.
	 */
	private SmsService smsService;
	
	public HistoryScreen(AppController context) {
		this.context = context;
		this.smsService = App.getInstance().getSmsService();
	}
	
	public void execute() {
		showHistory(false);
	}
	
	public void showHistory(boolean showOptions) {
		if (this.smsService == null) return;
		MenuEntry optionsItem = new MenuEntry(291, 
				null, new MenuIcon(this.context, Images.HISTORY_LIST));
		MenuEntry smsItem = new MenuEntry(287, 
				null, new MenuIcon(this.context, Images.HISTORY));
		Menu m = this.context.showMenu(275, new MenuEntry[] { smsItem, optionsItem });
		// With showOptions true the history list opens at once on top of the menu; leaving it
		// drops back into the menu loop below.
		if (showOptions) {
			showHistoryOptions();
		}
		while (true) {
			// A null item means the menu was left, which ends the loop.
			MenuEntry item = m.select().item;
			if (item == null) break;
			if (item == optionsItem) {
				showHistoryOptions();
			} else {
				if (item != smsItem) continue;
				// Passing nulls starts the form with an empty number field and makes sendSms ask
				// for a location first.
				sendSms(null, null);
			}
		}
	}
	
	private void showHistoryOptions() {
		// Kept across passes so the list reopens on the row last chosen, for example after
		// returning from showEntry.
		int lastIndex = 0;
		Command removeCommand = new Command(
				Resources.getString(763), 
				8, 0);
		while (true) {
			// Fetched on every pass so a clear or remove shows on the next display.
			MessageLog history = this.smsService.getRegistry();
			CommandEntry s = showList(Resources.getString(275), lastIndex, history, new Command[] { removeCommand });
			lastIndex = s.index;
			// A null item covers both leaving the list and an empty history, since showList
			// returns a null item in that case.
			if (s.item == null) return;
			if (s.command == removeCommand) {
				// The remove command clears the whole log after confirmation, not only the
				// selected row.
				if (this.context.confirm(56, 77)) {
					history.clear();
				}
			}
			else {
				// Rows are newest first, so with 5 entries row 0 is log index 4 and row 4 is index
				// 0.
				showEntry(history.size() - 1 - lastIndex);
			}
		}
	}
	
	private CommandEntry showList(String title, int lastIndex, MessageLog history, Command[] commands)
	{
		PhoneBook phoneBook = App.getInstance().getPhoneBook();
		// One label per logged message, "name or number; text", with a location icon only for
		// entries that carry a location.
		MenuEntry[] nameKey = new MenuEntry[history.size()];
		StringBuffer valueKey = new StringBuffer();
		int offsetLoop = 0;
		// Reads the log from its last index down while filling labels from 0 up, which reverses
		// the order.
		int listIdx = nameKey.length - 1;
		// newest entries first
		while (listIdx >= 0)
		{
			valueKey.delete(0, valueKey.length());
			if (phoneBook.isAvailable()) {
				valueKey.append(phoneBook.findName(history.getNumber(listIdx)));
			} else {
				valueKey.append(history.getNumber(listIdx));
			}
			valueKey.append("; ").append(history.getText(listIdx));
			nameKey[offsetLoop] = new MenuEntry(
					valueKey.toString(), null,
					history.getLocation(listIdx) != null ? 
							new MenuIcon(this.context, Images.LOCATION) : null);
			--listIdx;
			++offsetLoop;
		}
		// An empty log shows an alert and returns row -1 with a null item instead of opening an
		// empty menu.
		if (nameKey.length == 0)
		{
			new Alert2(this.context, 331).show();
			return new CommandEntry(-1, null, null);
		}
		Menu m = this.context.showMenu(title, nameKey, commands);
		// Clamps a stale row after the list shrank, for example row 3 becomes 2 when only 3
		// entries remain.
		if (lastIndex >= nameKey.length)
		{
			lastIndex = nameKey.length - 1;
		}
		m.setSelectedIndex(lastIndex);
		return m.select();
	}
	
	/**
	 * Takes a log index, already converted from the list row by the caller.
	 */
	private void showEntry(int lastIndex) {
		MessageLog history = this.smsService.getRegistry();
		// A number that does not normalize gives null, which drops the name lookup and the reply
		// and call commands below.
		String number = TextUtil.normalizeNumber(history.getNumber(lastIndex));
		String text = history.getText(lastIndex);
		Contact location = history.getLocation(lastIndex);
		StringBuffer sb = new StringBuffer();
		PhoneBook phoneBook = App.getInstance().getPhoneBook();
		// The phone book name is shown only with a normalized number; otherwise the stored number
		// is shown as is.
		if ((phoneBook.isAvailable()) && (number != null)) {
			sb.append(Resources.getString(286));
			sb.append(phoneBook.findName(number));
		}
		else {
			sb.append(history.getNumber(lastIndex));
		}
		sb.append('\n');
		sb.append(Resources.getString(276)).append(text).append("\n");
		if (location != null) {
			sb.append(Resources.getString(281)).append("\n");
			sb.append(NodeFormatter.describe(location, "\n"));
		}
		Command mapCmd = new Command(
				Resources.getString(758), 
				8, 0);
		Command deleteCmd = new Command(
				Resources.getString(752), 
				8, 0);
		Command replyCmd = new Command(
				Resources.getString(284),  
				8, 0);
		Command callCmd = new Command(
				Resources.getString(196),  
				8, 0);
		Command[] commands = number != null ? 
				new Command[] { mapCmd, deleteCmd, replyCmd, callCmd } : 
					new Command[] { mapCmd, deleteCmd };
		Command command;
		// The text is shown again after map, reply or call, until back is chosen.
		while ((command = this.context.showText(272, sb.toString(), commands)) != this.context.backCommand) {
			if (command == mapCmd) {
				// The entry screen closes only when showPlace returns true; otherwise the text is
				// shown again. The location passed may be null for entries logged without one.
				if (new MapMenu(App.getInstance(), this.context).showPlace(location, false, false))
				{
					return;
				}
			}
			else if (command == deleteCmd) {
				// Returns to the list whether or not the delete was confirmed; the list re-reads
				// the log.
				if (this.context.confirm(56, 76)) {
					history.remove(lastIndex);
				}
				return;
			}
			if (command == replyCmd) {
				this.context.messageNumber(number);
			}
			else if (command == callCmd) this.context.callNumber(number);
		}
	}

	public void sendSms(String number, Contact location)
	{
		if (this.smsService == null) {
			return;
		}
		App app = App.getInstance();
		PhoneBook phoneBook = app.getPhoneBook();
		String phoneNumber = TextUtil.normalizeNumber(number);
		// A null normalized number starts the field empty.
		if (phoneNumber == null) {
			phoneNumber = "";
		}
		InputField phoneItem = new InputField(198, 
				phoneNumber, 12, 3);
		InputField bodyItem = new InputField(276, 
				"", 50);
		TextField2 addressItem = new TextField2(281);
		Command selectLocCmd = new Command(
				Resources.getString(271),  
				8, 0);
		Command pasteCmd = new Command(
				Resources.getString(362),  
				8, 0);
		Command sendCmd = new Command(
				Resources.getString(285), 
				8, 0);
		// With no location given, one is picked before the form; a cancelled pick returns at the
		// start of the loop without showing the form.
		if (location == null)
		{
			LocationPicker locationPicker = new LocationPicker(this.context);
			location = locationPicker.pickWithDefault(Resources.getString(271), null, false);
		}
		Command b;
		do {
			// Later passes replace location only with a non-null pick, so this return acts only on
			// the first pass.
			if (location == null) return;
			addressItem.setText(NodeFormatter.describe(location, "\n"));
			b = this.context.showForm(
					275, 
					new CheckList(phoneItem).add(bodyItem).add(addressItem), sendCmd, this.context.cancelCommand, new Command[] { selectLocCmd, pasteCmd });
			phoneItem.commitSelection();
			if (b == this.context.cancelCommand) return;
			// Choosing a location or pasting a number redisplays the form with the new value; any
			// other button re-reads and normalizes the typed number.
			if (b == selectLocCmd) {
				LocationPicker locationPicker = new LocationPicker(this.context);
				Contact newDestLocation = locationPicker.pickWithDefault(Resources.getString(271), null, false);
				if (newDestLocation != null) {
					location = newDestLocation;
				}
			} else if (b == pasteCmd) {
				phoneNumber = new PhoneNumberPicker(this.context, phoneBook).pick();
				// A cancelled pick leaves phoneNumber null, so message 197 is shown and the form
				// comes back.
				if (phoneNumber != null) {
					phoneItem.setText(phoneNumber);
				}
			} else {
				phoneNumber = TextUtil.normalizeNumber(phoneItem.getText());
			}
			// An invalid number shows message 197 and the loop redisplays the form.
			if (phoneNumber == null) {
				this.context.showMessage(197);
			}
		}
		while (
				(b == selectLocCmd) || (b == pasteCmd) || (phoneNumber == null));

		if (b == sendCmd)
		{
			// Built from the field text as typed, not from the normalized phoneNumber.
			PayloadSender smsMessage = this.smsService.createMessage(phoneItem.getText(), bodyItem.getText(), location);
			PreferenceRegistry store = app.getMainController().getConfigStore();
			// Asked while the preference is true, which is the default; ticking the box stores
			// false so later sends skip this form. Leaving the form returns before anything is
			// stored or sent.
			if (store.getBoolean("monapi.sms.confirm", true))
			{
				CheckGroup confirmItem = new CheckGroup(Resources.getString(294), 
						new String[] { Resources.getString(293) }, 
						new boolean[] { false });
				if (!this.context.showForm(Resources.getString(9), new CheckList(confirmItem)))
				{
					return;
				}
				store.putBoolean("monapi.sms.confirm", 
						!confirmItem.getStates()[0]);
			}
			// A null message shows error 277; the success message 296 appears only when runTask
			// returns true.
			if (smsMessage != null) {
				if (this.context.runTask(357, smsMessage))
				{
					this.context.showMessage(296);
				}
			} else this.context.showMessage(277);
		}
	}

	public Contact getEntryFor(String title)
	{
		if (this.smsService == null) {
			return null;
		}
		MessageLog history = this.smsService.getRegistry();
		// Opens the same newest-first list at row 0 with no commands.
		CommandEntry s = showList(title, 0, history, null);
		if (s.item == null) {
			return null;
		}
		// Converts the row back to a log index; the result is null when the chosen entry has no
		// location.
		return this.smsService.getRegistry().getLocation(history.size() - 1 - s.index);
	}
}
