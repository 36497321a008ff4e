/*
 * Shows the top menu and its "more" submenu and runs what is picked. Entries whose action is a
 * MenuAction are executed directly. Entries created without an action (more, update, help, other
 * app) are matched by identity. Route search is offered only while the session is logged in.
 * toggle3dView flips a stored 3D view preference.
 */
package unnamed;

import java.util.Vector;

public class MainMenu extends AbstractPanel
{
	public MainMenu(AppController controller) {
		super(controller);
	}

	public void execute() {
		Vector items = new Vector();
		// Login state is read once when the menu is built; the menu is not rebuilt if it changes
		// while the loop runs.
		if (App.getInstance().getMainController().getSession().isLoggedIn()) {
			RouteSearchTask routeSearch = new RouteSearchTask(this.controller);
			items.addElement(new MenuEntry(299, 
					routeSearch, 
					new MenuIcon(this.controller, Images.ROUTE_SEARCH)));
		}
		OptionsMenu optionsMenu = new OptionsMenu(this.controller);
		items.addElement(new MenuEntry(522,
				optionsMenu, 
				new MenuIcon(this.controller, Images.OPTIONS)));
		HistoryScreen historyScreen = new HistoryScreen(this.controller);
		items.addElement(new MenuEntry(275, 
				historyScreen, 
				new MenuIcon(this.controller, Images.HISTORY)));

		MenuEntry moreItem = new MenuEntry(351, 
				null, 
				new MenuIcon(this.controller, Images.MORE));
		items.addElement(moreItem);

		MenuEntry[] menuItems = new MenuEntry[items.size()];
		items.copyInto(menuItems);
		Menu m = this.controller.showMenu(
				Resources.getString(487), 
				menuItems);
		while (true) {
			MenuEntry i = m.select().item;
			if (i == null) {
				break;
			}
			Object action = i.getAction();
			// moreItem has no action, so it reaches the identity check below.
			if ((action instanceof MenuAction)) {
				((MenuAction)action).execute();
			}
			else if (i == moreItem) {
				showSubMenu();
			}
		}
	}

	private void showSubMenu() {
		App app = App.getInstance();
		Vector items = new Vector();
		items.addElement(new MenuEntry(54, 
				new NavigationMenu(this.controller)));
		items.addElement(new MenuEntry(168, 
				new AboutScreen(this.controller)));

		MenuEntry updateItem = new MenuEntry(524);
		items.addElement(updateItem);

		MenuEntry helpCenterItem = new MenuEntry(196);
		items.addElement(helpCenterItem);

		MenuEntry otherAppItem = null;
		// The other-app entry exists only when ExternalApp.link is set at build time; otherwise
		// otherAppItem stays null.
		if (ExternalApp.link != null) {
			otherAppItem = new MenuEntry(99);
			items.addElement(otherAppItem);
		}
		MenuEntry[] menuItems = new MenuEntry[items.size()];
		items.copyInto(menuItems);
		Menu m = this.controller.showMenu(Resources.getString(351), menuItems);
		while (true) {
			MenuEntry item = m.select().item;
			if (item == null) break;
			Object action = item.getAction();
			if ((action instanceof MenuAction)) {
				((MenuAction)action).execute();
			} else { if (item == helpCenterItem) {
					this.controller.callNumber("");
					// Skips the remaining identity checks for the help entry.
					continue; }
				if ((ExternalApp.link != null) && 
						(item == otherAppItem)) {
					app.openExternalApp();
				}
				else {
					// The update starts only when the UpdateInfoMessage task returns true.
					if ((item == updateItem) && 
							(this.controller.runTask(525, new UpdateInfoMessage())))
					{
						app.startUpdate(true);
					}
				}
			}
		}
	}

	public static void toggle3dView() 
	{
		PreferenceRegistry store = App.getInstance().getMainController().getConfigStore();
		// The default is true, so the first toggle stores false.
		store.putBoolean("user.3d_view", 
				!store.getBoolean("user.3d_view", true));
	}
}
