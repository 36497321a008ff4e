/*
 * Runs the login and package menu and the tasks behind it. Every successful login goes through
 * login, which runs LoginTask, optionally stores credentials, then checkStartup. checkStartup runs
 * activation, the package check, storage sync, the saved route and settings in that order. The
 * byte results mean -1 failed or cancelled, 1 done and 2 new packages found. The state shared with
 * the rest of the app is the session's logged-in flag and the "user.has_ordered_packages"
 * preference.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Form;

/**
 * Login and package menu. Logging in and entering an order code are always offered; the package,
 * order, activation, e-mail and login entries only while the session is logged in.
 */
public class NavigationMenu extends AbstractPanel
{
	/**
	 * Entries are fields so execute can match them by identity after buildSelector rebuilds the
	 * menu.
	 */
	private final MenuEntry loginItem = new MenuEntry(314);
	private final MenuEntry orderPackagesItem = new MenuEntry(427);
	private final MenuEntry packagesItem = new MenuEntry(26);
	private final MenuEntry offersItem = new MenuEntry(353);
	private final MenuEntry tripNumberItem = new MenuEntry(107);
	private final MenuEntry showLoginItem = new MenuEntry(562);
	private final MenuEntry emailAuthItem = new MenuEntry(407);
	private final MainController profile;
	
	public NavigationMenu(AppController controller)
	{
		super(controller);
		profile = App.getInstance().getMainController();
	}
	
	public void execute() 
	{
		// Before the menu, a logged-out user is asked to connect, and the stored login is used to
		// fetch packages.
		this.checkOrdered();
		Menu m = this.buildSelector();
		while (m != null)
		{
			MenuEntry i = m.select().item;
			// Read on each selection because a login inside the loop can change it.
			boolean loggedIn = this.profile.getSession().isLoggedIn();
			if (i == null)
			{
				break;
			}
			if (this.loginItem == i)
			{
				// A logged-in user must confirm before logging in again; declining returns to the
				// menu.
				if (loggedIn && !this.controller.confirm(56, 313)) continue;
				CredentialsResult j;
				// Repeats the dialog when the check task does not complete or reports an error. It
				// stops on a cancelled dialog or on a check without error.
				while(true)
				{
					j = new CredentialsDialog(controller).ask();
					if (j == null || j.credentials == null)
					{
						break;
					}
					CredentialsCheckTask m_id = new CredentialsCheckTask(j.credentials);
					if (!this.controller.runTask(777, m_id)) continue;
					if (!m_id.hasError())
					{
						break;
					}
					new Alert2(this.controller, 114, 776).show();
				}
				// Also runs when the dialog returned a result with null credentials;
				// downloadPackages then asks whether to connect.
				if (j != null)
				{
					this.downloadPackages(j.credentials);
					// Rebuilt because the login may have changed which entries are offered.
					m = this.buildSelector();
				}
				continue;
			}
			if (this.orderPackagesItem == i)
			{
				if (loggedIn && !this.controller.confirm(56, 426)) continue;
				// -1 means the order form was left, so the menu stays. 2 means checkStartup
				// already showed the new packages, so the menu closes. Any other result shows the
				// packages form and closes.
				switch (this.orderPackages(null)) {
				case -1: {
					continue;
				}
				case 2: {
					return;
				}
				}
				this.showPackagesForm();
				return;
			}
			if (this.emailAuthItem == i)
			{
				CredentialsResult j = new CredentialsDialog(this.controller).ask(407, 409, false);
				if (j != null && j.credentials != null)
				{
					AuthenticateTask m_id = new AuthenticateTask(j.credentials);
					// Success requires both that the task completed and that it reports
					// authentication.
					if (this.controller.runTask(410, m_id) && m_id.isAuthenticated())
					{
						new Alert2(this.controller, 411).show();
					}
					else
					{
						new Alert2(this.controller, 114, 408).show();
					}
				}
				continue;
			}
			if (this.packagesItem == i)
			{
				this.showPackagesForm();
				continue;
			}
			if (this.offersItem == i)
			{
				new UpdateChecker(this.controller).execute();
				continue;
			}
			if (this.tripNumberItem == i)
			{
				this.enterTripNumber();
				continue;
			}
			// Only the show-login entry is left; anything else returns to the menu.
			if (this.showLoginItem != i) continue;
			new Alert2(this.controller, 
					new StringBuffer().append(Resources.getString(809)).append(": ").append(this.profile.getSession().getLogin()).toString()).show();
		}
	}

	/**
	 * A "packages.noOrderedPackages" property records that no packages are ordered and offers
	 * UpdateChecker. Otherwise the flag is set and each group of label/value pairs is listed, with
	 * a "--" row between groups but not after the last.
	 */
	public void showPackagesForm()
	{
		PackagesTask packages = new PackagesTask();
		if (this.controller.runTask(152, packages))
		{
			String title =  Resources.getString(26);
			PropertyMap stringResource = packages.getProperties();
			if (stringResource.has("packages.noOrderedPackages"))
			{
				App.getInstance().getMainController().getConfigStore().putBoolean("user.has_ordered_packages", false);
				String v = stringResource.get("packages.noOrderedPackages");
				if (this.controller.confirm(title, v))
				{
					new UpdateChecker(this.controller).execute();
				}
			}
			else
			{
				App.getInstance().getMainController().getConfigStore().putBoolean("user.has_ordered_packages", true);
				Form optionsForm = new Form(title);
				Enumeration cit = packages.getGroups().elements();
				while (cit.hasMoreElements())
				{
					String nv[];
					Enumeration et = ((Vector)cit.nextElement()).elements();
					while (et.hasMoreElements())
					{
						nv = (String[]) et.nextElement();
						// A non-empty label gets ": " appended in place, so "Maps" is shown as
						// "Maps: ".
						if (nv[0] != null && nv[0].length() > 0)
						{
							nv[0] = new StringBuffer().append(nv[0]).append(": ").toString();
						}
						optionsForm.append(FormItems.create(nv[0], nv[1]));
					}
					if (cit.hasMoreElements())
					{
						optionsForm.append(FormItems.create("--", ""));
					}
				}
				optionsForm.addCommand(this.controller.backCommand);
				this.controller.show(optionsForm);
			}
		}
	}

	/**
	 * Returns {10-digit code, 8-digit section}. It returns null when the form is left or all three
	 * fields are empty.
	 */
	private String[] readOrderCode(String[][] cookieRef)
	{
		String initTrip = null;
		TextField2 statusNote = new TextField2(423);
		while (true)
		{
			String inTrip = "";
			String outTrip = "";
			// After an error the form is refilled from the last code, split 5 and 5; the section
			// field starts empty again.
			if (initTrip != null)
			{
				inTrip = initTrip.substring(0, 5);
				outTrip = initTrip.substring(5);
			}
			InputField inNo = new InputField(155, inTrip, 5);
			InputField outNo = new InputField(156, outTrip, 5);
			InputField sectionNo = new InputField(157, "", 8);
			CheckItem authControl = new CheckItem(407, false);
			inNo.setConstraints(0x40002);
			outNo.setConstraints(0x40002);
			sectionNo.setConstraints(0x40002);
			CheckList ck = new CheckList(inNo).add(outNo).add(sectionNo).add(statusNote);
			if (cookieRef != null)
			{
				ck.add(authControl);
			}
			if (!this.controller.showForm(403, ck))
			{
				break;
			}
			// The authentication tick box, added only with cookieRef, authenticates and redisplays
			// the form instead of returning a code.
			if (authControl.isAvailable() && authControl.isChecked())
			{
				AuthenticateTask attachment = new AuthenticateTask(cookieRef);
				if (this.controller.runTask(410, attachment) && attachment.isAuthenticated())
				{
					new Alert2(this.controller, 411).show();
				}
				else
				{
					new Alert2(this.controller, 114, 408).show();
				}
				continue;
			}
			if (!inNo.hasValue() && !outNo.hasValue() && !sectionNo.hasValue()) break;
			// Each part is padded to 5 digits, so "42" and "7" give "0004200007"; a combined code
			// longer than 10 characters is rejected.
			inTrip = TextUtil.padLeft(inNo.getText(), '0', 5);
			outTrip = TextUtil.padLeft(outNo.getText(), '0', 5);
			initTrip = new StringBuffer().append(inTrip).append(outTrip).toString();
			if (initTrip.length() > 10)
			{
				this.controller.showError(153);
			} else { 
				// inTrip is reused for the section number, padded to 8 digits.
				inTrip = TextUtil.padLeft(sectionNo.getText(), '0', 8);
				if (inTrip.length() > 8)
				{
					this.controller.showError(154);
				}
				else
				{
					String codeRef[] = new String[2];
					codeRef[0] = initTrip;
					codeRef[1] = inTrip;
					return codeRef;
				}
			}
		}
		return null;
	}

	/**
	 * With cookieRef the connection prompt is skipped. The stored login is then read and used; rc
	 * stays -1 when the prompt is declined or either task fails.
	 */
	public byte downloadPackages(String[][] cookieRef)
	{
		byte rc = -1;
		if (cookieRef != null || this.isConnected())
		{
			StoredLoginTask ordercode = new StoredLoginTask();
			if (this.controller.runTask(69, ordercode))
			{
				rc = this.login(ordercode.getUser(), ordercode.getPassword(), cookieRef);
			}
		}
		return rc;
	}

	/**
	 * Redisplays the order form after each failed login; returns -1 only when the form is left.
	 */
	public byte orderPackages(String[][] cookieRef)
	{
		byte status;
		do
		{
			String[] codeRef = this.readOrderCode(cookieRef);
			if (codeRef == null)
			{
				return -1;
			}
			status = this.login(codeRef[0], codeRef[1], null);
		}
		while (status == -1);
		return status;
	}

	/**
	 * Asks to connect, then logs in with the given code pair.
	 */
	public byte downloadPackagesFor(String[] codeRef)
	{
		if (this.isConnected())
		{
			return this.login(codeRef[0], codeRef[1], null);
		}
		return (byte)-1;
	}

	private byte checkStartup()
	{
		boolean newPackages = false;
		String certRaw = App.getInstance().getAppProperty("Midlet-Hexid");
		if (certRaw != null)
		{
			// Only hasNewPackages is used from this task; whether runTask succeeded is not checked
			// here.
			ActivationTask si = ActivationTask.forHexId(certRaw);
			this.controller.runTask(396, si);
			if (si.hasNewPackages())
			{
				newPackages = true;
				this.showPackagesForm();
			}
		}
		String certB64 = App.getInstance().getProperty("registration.code");
		if (certB64 != null)
		{
			ActivationTask si = ActivationTask.forCode(certB64);
			if (this.controller.runTask(396, si) && si.hasNewPackages())
			{
				newPackages = true;
				this.showPackagesForm();
			}
		}
		// Runs only when neither activation reported new packages. This path records ordered
		// packages without showing the form and still leads to a return of 2.
		if (!newPackages)
		{
			PackagesTask ev = new PackagesTask();
			if (this.controller.runTask(396, ev) && !ev.getProperties().has("packages.noOrderedPackages"))
			{
				newPackages = true;
				App.getInstance().getMainController().getConfigStore().putBoolean("user.has_ordered_packages", true);
			}
		}
		StorageScanner ai = new StorageScanner(App.getInstance().getFileStore());
		// A failed load resets the scanner, so the sync starts from an empty state.
		try {ai.load(); } catch (IOException e) { ai.reset(); }
		if (!this.controller.runTask(96, new StorageSyncTask(ai)))
		{
			return -1;
		}
		// A missing saved route only shows message 79 and does not fail startup.
		if (!this.loadSavedRoute())
		{
			this.controller.showMessage(79);
		}
		if (!this.controller.runTask(96, new SettingsTask()))
		{
			return -1;
		}
		if (newPackages)
		{
			return 2;
		}
		return 1;
	}

	/**
	 * Returns 0 when already logged in; otherwise the downloadPackages result.
	 */
	public byte checkOrdered()
	{
		if (this.profile.getSession().isLoggedIn())
		{
			return 0;
		}
		this.controller.showMessage(402);
		return this.downloadPackages(null);
	}
	
	private Menu buildSelector() {
		Vector items = new Vector();
		items.addElement(this.loginItem);
		items.addElement(this.orderPackagesItem);
		if (this.profile.getSession().isLoggedIn()) {
			items.addElement(this.packagesItem);
			items.addElement(this.offersItem);
			items.addElement(this.tripNumberItem);
			items.addElement(this.emailAuthItem);
			items.addElement(this.showLoginItem);
		}
		MenuEntry menuItems[] = new MenuEntry[items.size()];
		items.copyInto(menuItems);
		if (menuItems.length == 0) {
			return null;
		}
		return this.controller.showMenu(
				Resources.getString(403), 
				menuItems);
	}
	
	/**
	 * Only asks the user to confirm a connection; no network check is made.
	 */
	public boolean isConnected()
	{
		return this.controller.confirm(56, 406);
	}
	
	/**
	 * Joins two 7-digit parts into a 14-digit number and runs the activation. It returns true once
	 * the task succeeds and false when the form is left. Empty parts, an over-long number or a
	 * failed task bring the form back.
	 */
	public boolean enterTripNumber()
	{
		TextField2 statusNote = new TextField2(108);
		while (true)
		{
			InputField inNo = new InputField(110, "", 7);
			InputField outNo = new InputField(111, "", 7);
			inNo.setConstraints(0x40002);
			outNo.setConstraints(0x40002);
			CheckList ck = new CheckList(inNo).add(outNo).add(statusNote);
			if (!this.controller.showForm(107, ck))
			{
				return false;
			}
			if (inNo.hasValue() && outNo.hasValue())
			{
				StringBuffer inSB = new StringBuffer();
				inSB.append(TextUtil.padLeft(inNo.getText(), '0', 7));
				inSB.append(TextUtil.padLeft(outNo.getText(), '0', 7));
				if (inSB.length() > 14)
				{
					this.controller.showError(109);
				} else
				{
					ActivationTask ri = ActivationTask.forTripNumber(inSB.toString());
					if (this.controller.runTask(105, ri))
					{
						if (this.controller.confirm(481, 112))
						{
							this.showPackagesForm();
						}
						return true;
					}
				}
			} else
			{
				this.controller.showError(109);
			}
		}
	}
	
	/**
	 * Returns -1 when the login task or the credential store task fails; otherwise the
	 * checkStartup result.
	 */
	public byte login(String m_user, String m_pass, String[][] cookieRef) 
	{
		LoginTask loginTask = new LoginTask(m_user, m_pass);
		if (this.controller.runTask(396, loginTask)) 
		{
			if ((cookieRef == null) || (this.controller.runTask(799, new CredentialsStoreTask(cookieRef)))) {
				return checkStartup();
			}
		}
		return -1;
	}
	
	/**
	 * Loads the saved route's start and downloads it with the lightweight RouteDownloadTask.
	 */
	public boolean loadSavedRoute() 
	{
		SavedRouteTask s = new SavedRouteTask();
		if (!this.controller.runTask(96, s)) {
			return false;
		}
		RouteDownloadTask task = new RouteDownloadTask(s.getStart());
		return this.controller.runTask(96, task);
	}
}
