/*
 * Shows a help menu and its submenus: device details, a list of key help topics, entries read from
 * a bundled resource, and several notices. Each menu runs a select loop that keeps its screen open
 * until the selection is null, and picks an action by comparing the selected entry's identity
 * against fixed MenuEntry instances. showSupport is static and gets its controller from the App
 * instance, so it does not need a HelpMenuScreen object.
 */
package unnamed;

import java.util.Vector;

public class HelpMenuScreen extends AbstractPanel {

	/**
	 * handleItem compares entries by reference, so the menu must be given these same instances;
	 * menuItems adds only the first four listed here.
	 */
	private final MenuEntry deviceInfoItem = new MenuEntry(185);
	private final MenuEntry helpTopicsItem = new MenuEntry(193);
	private final MenuEntry helpDataItem = new MenuEntry(199);
	private final MenuEntry aboutItem = new MenuEntry(194);
	private final MenuEntry serviceItem = new MenuEntry(204);
	private final MenuEntry callSupportItem = new MenuEntry(192);
	private final MenuEntry feedbackItem = new MenuEntry(202);
	private final MenuEntry supportItem = new MenuEntry(472);
	private final MenuEntry supportMenuItem = new MenuEntry(463);
	
	
	// key code followed by the ids of the messages describing it
	private static final int[][] helpTopics = {
		{1, 240},
		{2, 254, 248, 260},
		{65538, 561},
		{3, 244},
		{65539, 25},
		{4, 237},
		{5, 255, 263, 251, 259},
		{6, 242},
		{7, 261},
		{8, 258},
		{9, 506},
		{10, 342},
		{0, 256},
		{65536, 196},
		{11, 238, 239},
		{16, 255, 263, 442}
	};
	
	
	public HelpMenuScreen(AppController parent) {
		
		super(parent);
	}
	
	
	/**
	 * The loop repeats until handleItem returns true, which happens when the menu yields no
	 * selection.
	 */
	public void execute() {

		MenuEntry [] items = menuItems();
		Menu screen = ui.showMenu(Resources.getString(183), items);
		
		while (!handleItem(screen.select().item));		
	}
	
	
	/**
	 * Returns true only for a null selection, which closes the menu. Every handled or unknown
	 * entry returns false, so the same menu is shown again.
	 */
	private boolean handleItem(MenuEntry item) {
		
		if (item == null) {
			
			return true;
		}
		
		if (deviceInfoItem == item) {
			
			showDeviceInfo();
			
		} else if (helpTopicsItem == item) {
			
			showHelpTopics();
		
		} else if (aboutItem == item) {
			
			new Alert2(ui, 195).show();
			
		} else if (serviceItem == item) {
			
			new Alert2(ui, 203).show();
			
		} else if (callSupportItem == item) {
			
			ui.callNumber("+10000000000");
			
		} else if (feedbackItem == item) {
			
			new Alert2(ui, 201).show();
			
			
		} else if (helpDataItem == item) {
			
			String [] lines = null;
			
			try {

				// An empty file, or any exception from reading or parsing the lines, shows the
				// same alert 200.
				lines = ResourceReader.readLines(
						getClass().getResourceAsStream("/res/info.bin"));
				
				if (0 == lines.length) {
					
					new Alert2(ui, 200).show();
					
				} else {
					
	
					showHelpEntries(parseHelpEntries(lines));
				}
				
			} catch (Exception e) {
				
				new Alert2(ui, 200).show();
			}
			
		} else if (item == supportItem) {
			
			showSupport();
		} else if (item == supportMenuItem) {
			
			SupportDialog dialog = new SupportDialog(ui);
			dialog.show();
		}
		
		return false;
	}

	
	private MenuEntry [] menuItems() {
		
		Vector v = new Vector();
		
		v.addElement(deviceInfoItem);
		v.addElement(helpTopicsItem);
		v.addElement(helpDataItem);
		v.addElement(aboutItem);
		
		MenuEntry [] items = new MenuEntry[v.size()];		
		v.copyInto(items);
		
		return items;
	}
	
	
	/**
	 * The menu stays open until it is dismissed. The restart entry only shows message 457, while
	 * the status entry toggles the support session.
	 */
	static void showSupport() {
		
		MenuEntry supportSessionRestart = new MenuEntry(460);
			
		MenuEntry [] menuItems = { null, supportSessionRestart };
			
		AppController ui = App.getInstance().getUi();
		
		for (;; ) {
				
			// The status entry is rebuilt on each pass so its label follows the session state
			// after a toggle. The check below compares against this fresh instance.
			menuItems[0] = supportStatus();
			
			MenuEntry item = ui.showMenu(463, menuItems).select().item;
						
			if (item == null) {
				
				break;
			} else if (item == menuItems[0]) {
				
				SupportSession.getInstance().toggle();
				
				continue;				
			} else if (item == supportSessionRestart) {
				
				ui.showMessage(457);
			}
		}
	}	
	
	
	private static MenuEntry supportStatus() {
		
		// The prefix is string 474 when the session is active and 473 otherwise, followed by a
		// space and string 472.
		String status = 
			SupportSession.getInstance().isActive() 
				? Resources.getString(474) + ' ' + Resources.getString(472)
				: Resources.getString(473) + ' ' + Resources.getString(472);

		return new MenuEntry(status);
	}
	
	
	/**
	 * Keeps the submenu open until it is dismissed. The revision alert joins the version and
	 * device properties, with line breaks between the property values.
	 */
	private void showDeviceInfo() {

		MenuEntry revisionItem = new MenuEntry(188);
		MenuEntry licenceItem = new MenuEntry(186);
		MenuEntry copyrightItem = new MenuEntry(190);
		
		App ctx = App.getInstance();
		
		Menu screen = 
			ui.showMenu(Resources.getString(185), 
				new MenuEntry [] { revisionItem, licenceItem, copyrightItem });
		
		for (;; ) {
			
			MenuEntry item = screen.select().item;
			
			if (null == item) {
				
				return;
			}

			if (revisionItem == item) {
				
				new Alert2(ui, 
						Resources.getString(189) + 
						ctx.getVersion() + ' ' + ctx.getProperty("device.name.full") +
						'\n' + ctx.getProperty("device.name") + 
						'\n' + ctx.getProperty("timestamp.revision")			
						).show();
				
			} else if (licenceItem == item) {
				
				new Alert2(ui, 187).show();
				
			} else if (copyrightItem == item) {
				
				new Alert2(ui, 191).show();
			}
		}
	}
	
	
	/**
	 * Builds one entry per helpTopics row and shows the whole label text as an alert when that
	 * entry is selected.
	 */
	private void showHelpTopics() {
		
		int len = helpTopics.length;
		
		Vector v = new Vector();
		
		for (int i = 0; i < len; ++i) {
			
			int [] topicKeys = helpTopics[i];
			
			StringBuffer topic = new StringBuffer();
			
			topic.append(KeyNames.nameOf(topicKeys[0]))
				.append(" - ").append(Resources.getString(topicKeys[1]));
				
			for (int k = 2; k < topicKeys.length; ++k) {
				
				topic.append('|').append(' ')
					.append(Resources.getString(topicKeys[k])); 
			}

			v.addElement(new MenuEntry(topic.toString()));
		}
		
		MenuEntry [] topics = new MenuEntry[v.size()];		
		v.copyInto(topics);	
		
		Menu screen = ui.showMenu(Resources.getString(193), topics);
		
		while (!handleHelpTopic(screen.select().item, topics));
	}
	
	
	private boolean handleHelpTopic(
			MenuEntry item, MenuEntry [] topics) {
		
		if (null == item) {
			
			return true;
		}
		
		// Only entries from this screen's topics array produce an alert. Any other item is
		// ignored, and the menu stays open.
		for (int i = 0; i < topics.length; ++i) {
			
			if (item == topics[i]) {
				
				new Alert2(ui, item.getLabel()).show();
				break;
			}
		}
		
		return false;
	}
	
	
	/**
	 * Lines are grouped in threes in order. For example, 9 lines give 3 entries, while 10 lines
	 * throw, and the caller turns that into alert 200.
	 */
	private HelpEntry [] parseHelpEntries (String [] strs)
		throws Exception {

		// each entry takes three consecutive lines
		if (0 != (strs.length % 3)) {

			throw new Exception("Data for help menu is incorrect.");
		}

		HelpEntry [] entries = new HelpEntry[strs.length / 3];
		
		for (int k = 0, i = 0; i < entries.length; ++i) {
		
			entries[i] = new HelpEntry(
						strs[k++], strs[k++], strs[k++]);
		}
		
		return entries;
	}
	
	
	/**
	 * A selection is matched to entries by title text, so every entry whose title equals the label
	 * shows its text in turn.
	 */
	private void showHelpEntries(HelpEntry[] entries) {

		MenuEntry [] menuItems = new MenuEntry[entries.length];
		
		for (int i = 0; i < entries.length; ++i) {
			
			menuItems[i] = new MenuEntry(entries[i].getTitle());
		}
		
		Menu screen = ui.showMenu(Resources.getString(199), menuItems);
		MenuEntry selectedItem = screen.select().item;
		
		while (null != selectedItem) {			
			for (int i = 0; i < entries.length; ++i) {
				
				if (selectedItem.getLabel().equals(entries[i].getTitle())) {
					
					new Alert2(ui, entries[i].getText()).show();
				}
				 
			}
			
			selectedItem = screen.select().item;
		}
	}	
}
