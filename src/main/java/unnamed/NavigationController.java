/*
 * Walks the user through a tree of Node objects and stores the chosen node in a RecordCursor.
 * navigate repeatedly runs a NavState built from the store as a task and reads the next NavAction.
 * That action's code decides whether to show a message and roll back the address, confirm one
 * node, or walk the tree through runMenuLoop. runMenuLoop and showChildMenu share currentNode: a
 * selection moves it down to a child, and advanceToSelectable moves it up. saveSelection and
 * cancelSelection write into the session record and rebuild sessionState, and commitAndExit sets
 * finished, which ends navigate with true.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;

/**
 * Provides user navigation for decision trees.  This class is 
 * responsible for displaying menus and informational messages to 
 * the user.
 */
public class NavigationController {

	private final RecordCursor store;
	/**
	 * The node being handled. Null means the next pass starts again from the action's first node,
	 * or rolls back the address.
	 */
	private Node currentNode = null;
	private NavAction editState;
	private NavState sessionState;
	/**
	 * Only commitAndExit sets this, and navigate returns true once it is set.
	 */
	private boolean finished;
	/**
	 * Set when a type 1 node is cancelled. While it is set, a final childless type 11 node is
	 * saved into the session instead of prompting.
	 */
	private boolean suppressSave;
	private final AppController ui;
	/**
	 * Keeps the previous fix when the position source does not report one.
	 */
	private Fix lastLocation = null;
	
	/**
     * @param	ui		The user interface used for menus and messages
     * @param	store	The "record" to use for data storage
     */

	public NavigationController(AppController ui, RecordCursor store) {
		
		this.store = store;
		this.ui = ui;
	}
	
	/**
	 * Starts or continues navigation.
	 * @return  Whether or not the navigation session was completed. 
	 * @param	title	title of the address dialog shown on rollback
	 */
	public boolean navigate(String title) {
		
		// The saved address is used later to restore a node for codes 1 to 4, on the first such
		// pass only. It is set to -1 so NavState reads the session record.
		int addr = store.getAddress();
		store.setAddress(-1);

		// Built after the address is reset, so it reads the session record rather than the saved
		// address.
		sessionState = new NavState(store);

		SessionStore addressEditor = new SessionStore(ui);

		for (; ; ) {

			boolean backup = false;
			// Recomputed on each pass because confirmations and rollbacks change the store's
			// value.
			boolean restore = hasValue(store);

			if (sessionState != null) {

				// A failed or cancelled task ends navigation as not completed.
				if (!ui.runTask(447, sessionState)) {

					return false;
				}

				editState = sessionState.nextAction();
				short e = editState.getCode();

				switch (e) {

				case -13:
				case -12:
				case -11:
				case -1:
					// Each negative code shows its mapped message before the rollback. Setting
					// backup stops the rollback from running again after this pass.
					showInfoId(codeToTextId(e));
					if (!addressEditor.rollback(title, store)) {

						return false;
					}
					backup = true;
					break;

				case 0:
					// The session counts as completed only if the user confirms the action's first
					// node.
					return confirmAndSave(editState.getNodes()[0]);

				case 1:
				case 2:
				case 3:
				case 4:					

					if (addr != -1) { // restore current node

						store.setAddress(addr);
						currentNode = editState.restoreNode(store, restore);

						if (currentNode != null) {

							if (confirmAndSave(currentNode)) {

								commitAndExit();
								return true;
							}
						}

						// Restore gave no node or was declined, so navigation continues from
						// nextNode or firstNode, and later passes do not offer it again.
						store.setAddress(-1);
						currentNode = null;
						addr = -1;
					}

					// Continues from the node after the current one when there is one, and
					// otherwise from the action's first node.
					if (currentNode != null) {

						currentNode = editState.nextNode(currentNode);
					}

					if (currentNode == null) {

						currentNode = editState.firstNode();
					}

					runMenuLoop(restore);
					break;

				default:
					// Any other code only shows the action's message. The pass then ends through
					// the currentNode checks below.
					showInfoMessage(editState.getMessage());
					break;
				}

			} else {

				runMenuLoop(restore);
			}

			if (finished) {
				
				return true;
				
			} else {

				// A pass that leaves no current node restarts from a fresh NavState. The rollback
				// runs here only if a negative code has not already run it on this pass.
				if (null == currentNode && !backup) {

					if (!addressEditor.rollback(title, store)) {

						return false;
					}
					
					currentNode = null;
					suppressSave = false;
					sessionState = new NavState(store);
				}
				else if (null == currentNode && backup) {

					currentNode = null;
					suppressSave = false;
					sessionState = new NavState(store);
				}
			}
		}
	}
	
	
	private void runMenuLoop(boolean restore) {

		// Each round refreshes the location and handles the node's type. It then shows the child
		// menu until showChildMenu returns true.
		do {

			refreshLocation();

			switch (currentNode.getType()) {

			case 0:
				break;

			case 1:
				// A childless type 1 node shows message 50 and climbs when it is final. Otherwise
				// it is written to the session and the loop ends.
				if (currentNode.getChildCount() == 0) {

					if (currentNode.isFinal()) {

						showInfoId(50);
						advanceToSelectable();
						break;
					}

					saveSelection();
					return;
				}
				break;

			case 11:
				if (currentNode.getChildCount() == 0) {

					// Without a stored value, a childless type 11 node is committed at once with
					// no prompt.
					if (!restore) {

						commitAndExit();
						return;
					}

					if (currentNode.isFinal() && !suppressSave) {

						if (showButtonMessage(729)) {

							commitAndExit();
							return;
						}

						advanceToSelectable();
						break;
					}

					saveSelection();
					return;
				}
				break;

			// Type 12 always asks. A yes commits, and a no climbs to the nearest selectable
			// ancestor.
			case 12:
				if (showButtonMessage(728)) {

					commitAndExit();
					return;
				}

				advanceToSelectable();
				break;

			case 13:
				if (currentNode.getChildCount() == 0) {

					if (currentNode.isFinal()) {

						if (!confirmAndSave(currentNode)) {

							advanceToSelectable();
							break;
						}

						commitAndExit();
						return;
					}

					saveSelection();
					return;
				}
				break;

			case 14:
			case 15:
				if (!confirmAndSave(currentNode)) {

					advanceToSelectable();
					break;
				}

				commitAndExit();
				return;

			default:
				// Types without a case here are passed over by moving to the parent before the
				// menu is shown.
				currentNode = currentNode.getParent();
				break;
			}

		} while (!showChildMenu(restore));
	}
		
	/**
	 * The prompt text is string msgId, string 703, a blank line, then the node's description, all
	 * under an empty title.
	 */
	private boolean showButtonMessage(int msgId) {
		
		String text = 
			Resources.getString(msgId) + ' ' + Resources.getString(703) + "\n\n" 
			+ describeChildren(currentNode);
		
		return ui.confirm("", text);
	}

	private void refreshLocation() {
		
		GpsStatus lp = App.getInstance().getPositionSource();
		
		Fix gp = new Fix();				
		
		// Only a return value of 1 counts as a fix. Any other value leaves lastLocation unchanged.
		if (1 == lp.getCurrentCoordinate(gp)) {
		
			lastLocation = gp;
		}
	}
	
	/**
	 * Returns null until both points are known. From 20 up the whole part is rounded up, so 23.4
	 * gives 24. Below 20 one truncated decimal is kept, so 7.86 gives 7, the dot string, then 8.
	 */
	private String distanceText(Fix fr, Fix to) {
		
		if (null == fr || null == to) {
				
			return null;
		}
		
		double dist = GeoDistance.distanceKm(fr, to);
		
		String dot = Resources.getString(75).trim();
		String km = Resources.getString(222).trim();

		StringBuffer sb = new StringBuffer();
		
		double kmDoub = Math.floor(dist);

		// whole units from 20 up, one decimal below
		if (dist >= 20) {
			
			sb.append((int)kmDoub + 1);
			
		} else {			
		
			sb.append((int)kmDoub)
			.append(dot)
			.append((int)((dist - kmDoub) * 10));
		}

		sb.append(km);
		
		return sb.toString();		
	}
	
	/**
	 * Returns "" for a node with no location and null when no distance can be computed. Otherwise
	 * the result is "(", the distance, a space, string 395, then ")".
	 */
	private String distanceLabel (Fix loc) {
		
		if (null == loc) {
			
			return "";
		}

		String distTxt = distanceText(lastLocation, loc);		
		
		if (null == distTxt) {
			
			return null;
		}
		
		StringBuffer label = new StringBuffer();
		
		label.append("(");			
		label.append(distTxt);
		label.append(" ").append(Resources.getString(395).trim());
		label.append(")");
		
		return label.toString();
	}
	
	/**
	 * Returns true when the menu loop should stop: cancel, empty, execute, back, or climbing past
	 * the root. Returns false after moving currentNode to a child that still needs handling.
	 */
	private boolean showChildMenu(boolean restore) {
		
		Node[] children = childrenOf(currentNode);
		
		boolean ambiguous = currentNode.getType() == 1;
		
		boolean nodeGrouping = 
			currentNode.getType() == 11
				|| currentNode.getType() == 13;
		
		boolean allowsEmpty = hasOptionalItems(children);
		
		// A single child with no optional items is entered without showing a menu.
		if (children.length == 1 && !allowsEmpty) {

			currentNode = children[0];
			
			return false;
		}
		
		// Two extra slots at the end hold the cancel and empty entries.
		MenuEntry [] items = new MenuEntry[children.length
           + (allowsEmpty ? 2 : 0)];
		
		String [] labels = null;
		
		if (ambiguous) {
			
			// Type 1 menus list all leaves under the node, whose texts can repeat, so equal texts
			// get extra path detail.
			labels = disambiguateLabels(children);
		}

		for (int i = 0; i < children.length; ++i) {

			String label;
			
			if (ambiguous) {
				
				label = labels[i] == null 
					? children[i].toString()
					: labels[i].toString();				
				
			} else if (nodeGrouping) {
				
				label = shortLabel(children[i]);
				
			} else {
				
				label = children[i].getText();
			}
			
			
			String distLabel = distanceLabel(children[i].getLocation());

			if (null != distLabel) {
				
				label = label + " " + distLabel;
			}
			
			// " >" marks children that have more than one child of their own.
			if (childrenOf(children[i]).length > 1) {

				label = label + " >";
			}

			items[i] = new MenuEntry(label, children[i], 
					new MenuIcon(ui, nodeGrouping ? Images.FIELD_ICON : Images.ITEM_ICON));
		}

		MenuEntry emptyItem = null;
		MenuEntry cancelItem = null;

		if (allowsEmpty) {

			cancelItem = new MenuEntry("[" + Resources.getString(298) + "]");
			items[items.length - 2] = cancelItem;
			emptyItem = new MenuEntry("[" + Resources.getString(730) + "]");
			items[items.length - 1] = emptyItem;
		}

		Vector commands = new Vector();
		Command infoCommand = 
			new Command(Resources.getString(705), Command.ITEM, 1);
		Command execCommand = new Command(Resources.getString(708), Command.ITEM, 1);
		Command backCommand = new Command(Resources.getString(298), Command.ITEM, 1);
		
		if (currentNode.getType() == 1) {
		
			commands.addElement(infoCommand);
		} 

		if (ambiguous && restore) {
			
			commands.addElement(execCommand);			
		}
		
		if (allowsEmpty) {

			commands.addElement(backCommand);
		}

		// Stays null when no command applies, so the menu shows no extra commands.
		Command [] commandArray = null;

		if (!commands.isEmpty()) {

			commandArray = new Command[commands.size()];
			commands.copyInto(commandArray);
		}
		
		Menu screen = ui.showMenu(
				formatPath(currentNode, true), items, commandArray);

		for (; ; ) {
			
			CommandEntry e = screen.select();
			
			if (null == e.item) {
				
				// Dismissing the menu climbs the tree. The loop stops only when the climb passes
				// the root.
				return advanceToSelectable();
			}
			 
			// The info command shows a description and keeps the same menu open.
			if (e.command == infoCommand) {
			
				Node node = (Node) e.item.getAction();
				
				String descr;
				
				if (nodeGrouping) {
					
					descr = shortLabel(node);
				} else {
					
					descr = describeChildren(node);
				}
				
				ui.showMessage(descr);					
				
			} else {
				
				if (e.item == cancelItem) {
	
					cancelSelection();
					return true;
				} 
					
				else if (e.item == emptyItem) {
	
					currentNode = null;
					return true;
					
				} else if (e.command == execCommand) {
				
					currentNode = (Node) e.item.getAction();
					commitAndExit();
					return true;
					
				} else if (e.command == backCommand) {				
					
					cancelSelection();
					return true;
					
				} else {
					
					currentNode = (Node) e.item.getAction();
					break;
				} 
			}  
		} 

		return false;
	}

	/**
	 * For a leaf, when the store already has a value, a note chosen by the node type is added to
	 * the prompt. Only a yes writes the node and saves the store. The answer is returned.
	 */
	private boolean confirmAndSave(Node node) {

		String matchNote = "";
		
		if (node.isLeaf() && hasValue(
				store)) {
			
			if (node.getType() == 11) {
			
				matchNote = Resources.getString(729);
				
			} else {
			
				matchNote = Resources.getString(728);
			}
		}
		
		boolean yes = ui.confirm(Resources.getString(56),
				describeNode(node) + '\n' + matchNote);
		
		if (yes) {
			
			node.writeTo(store);
			SessionStore.save(store);
		}
		
		return yes;
	}
	
	
	/**
	 * Maps -1, -11, -12 and -13 to message ids 66, 50, 644 and 64, and any other code to -1. For
	 * example, -12 gives 644.
	 */
	private int codeToTextId(short editActionId) {
		
		if (editActionId == -1) {
			
			return 66;
		} else if (editActionId == -11) {
			
			return 50;
		} else if (editActionId == -12) {
			
			return 644;
		} else if (editActionId == -13) {
			
			return 64;
		} 
		
		return -1;
		
	}
	
	/**
	 * Appends the current node and then the store's value to the session record. Rebuilding
	 * sessionState from the writer lets the next task see them.
	 */
	private void saveSelection() {

		RecordWriter sessionWriter =
			sessionState.edit();
		sessionWriter.write(
				currentNode);
		sessionWriter.write(store.getValue());

		sessionState = new NavState(sessionWriter);

		suppressSave = false;
	}
	
	/**
	 * Writes the node, then an empty value only for type 1 nodes, and then a true flag.
	 */
	private void cancelSelection() {

		RecordWriter sessionWriter =
			sessionState.edit();
		sessionWriter.write(
				currentNode);
		
		if (currentNode.getType() == 1) {
			sessionWriter.write("");
			suppressSave = true;
		}
		
		sessionWriter.write(true);
		sessionState = new NavState(sessionWriter);
	}
	
	
	private void commitAndExit() {

		// clear() also removes the label, so it is read first and restored before the node is
		// written.
		String label = store.getLabel();

		store.clear();
		store.setLabel(label);
		currentNode.writeTo(store);
		SessionStore.save(store);
		// navigate checks this after the menu loop and returns true.
		finished = true;
	}
	
	/**
	 * Builds text by recursing up through parents. For example, a type 15 node "B" under a type 1
	 * node "A" gives string 68, "A", "/B". A type 14 node with text "0" adds only a space.
	 */
	private static String describeNode(Node n) {

		switch (n.getType()) {

		case 1:
			return Resources.getString(68) + n.getText();

		case 11:
		case 12:
			return describeNode(n.getParent()) + "\n" + Resources.getString(51)
			+ describeChildren(n);

		case 13:
			return describeNode(n.getParent()) + "\n" + Resources.getString(720) + n.getText();

		case 14:
			return describeNode(n.getParent()) + " " + (n.getText().equals("0") ? "" : n.getText());

		case 15:
			return describeNode(n.getParent()) + "/" + n.getText();

		default:
			return describeNode(n.getParent());
		}
	}
	
	/**
	 * Unique texts keep their text. For the first of a set of equal texts, labelGroup labels the
	 * whole set. For example, texts X, Y, X send index 0 with tail [2] to labelGroup. Y keeps "Y",
	 * and index 2 is skipped because it is already labelled.
	 */
	private static String [] disambiguateLabels(Node [] items) {

		String [] labels = new String[items.length];

		for (int i = 0; i < items.length; ++i) {

			// label was set by previous
			if (labels[i] != null) {

				continue;
			}

			String label = items[i].getText();

			Vector tail = new Vector();

			for (int j = i + 1; j < items.length; ++j) {

				if (items[j].getText().equals(label)) {

					tail.addElement(new Integer(j));
				}
			}

			if (!tail.isEmpty()) { 
				
				labelGroup(items, labels, i, label, tail);
				
			} else {

				labels[i] = label.toString();				
			}
		}

		return labels;
	}

	private static void labelGroup(Node[] items, String[] labels,
			int h, String label, Vector tail) {
		
		// Adds the first index last, so the group holds every node with this text.
		tail.addElement(new Integer(h));

		Node [] parents;

		Node[] duplicates = new Node[tail.size()];

		int [] itemIndexes = new int[duplicates.length];

		int position = 0;
		for (Enumeration i = tail.elements(); i.hasMoreElements();) {

			int index = ((Integer) i.nextElement()).intValue();
			duplicates[position] = items[index];
			itemIndexes[position] = index;
			position++;
		}

		boolean done = false;

		parents = new Node[duplicates.length];

		// Each round climbs one level. Nodes that share a parent with another group member get the
		// text, a comma, and the name and text of each ancestor from below the type 1 ancestor
		// down to that parent. Their own name and text follow.
		while (!done) {

			done = true;

			// Climbing stops at a type 1 level. Labels still null fall back to the node's toString
			// in showChildMenu.
			if (duplicates[0].getType() == 1) {
				break;
			}

			for (int i = 0; i < duplicates.length; ++i) {

				parents[i] = duplicates[i].getParent();
			}

			// parents path from the root to parent
			Vector parentPath;
			Node current;
			Node parent;

			// nodes sharing a parent are told apart by the parent's path
			for (int i = 0; i < duplicates.length; ++i) {

				current = duplicates[i];
				parent = parents[i];
				int index = itemIndexes[i];

				// label is already generated for this node
				if (labels[index] != null) {

					continue;
				}

				done = false;

				boolean first = false;

				StringBuffer subLabel = new StringBuffer(label);

				for (int j = 0; j < duplicates.length; j++) {

					if (j == i) {

						continue;
					}

					Node sibling = duplicates[j];

					if (parent != parents[j]) {

						continue;
					}

					if (!first) {

						first = true;
						parentPath = new Vector();

						Node p = parent;
						while (p.getType() != 1) {

							parentPath.insertElementAt(p, 0);
							p = p.getParent();
						}

						subLabel.append(',');
						for (Enumeration k = parentPath.elements();
						k.hasMoreElements();) {

							Node p1 = (Node) k
							.nextElement();
							subLabel.append(' ').append(
									p1.getName()).append(' ').append(
											p1.getText());
						}

						if (labels[itemIndexes[j]] == null) {

							labels[itemIndexes[j]] = (new StringBuffer(
									subLabel.toString())).append(' ').append(
											sibling.getName()).append(' ').append(
													sibling.getText()).toString();
						}

						labels[index] = (new StringBuffer(
								subLabel.toString())).append(' ').append(
										current.getName()).append(
												' ').append(
														current.getText()).toString();
					} else {

						if (labels[itemIndexes[j]] == null) {

							labels[itemIndexes[j]] = (new StringBuffer(
									subLabel.toString())).append(' ').append(
											sibling.getName()).append(' ').append(
													sibling.getText()).toString();
						}
					}
				}
			} // for duplicates

			// The parents become the group for the next level up.
			System.arraycopy(parents, 0, duplicates, 0, parents.length);
		}
	}
	
	/**
	 * For a type 1 node, optional means the action does not require a choice. For other nodes,
	 * optional means the node is not final.
	 */
	private boolean hasOptionalItems(Node [] children) {
		
		if (currentNode.getType() == 1) {
			
			return !editState.isChoiceRequired();
		}
		
		return !currentNode.isFinal(); 
	}
	
	/**
	 * A type 1 node offers every leaf beneath it. Other nodes offer only their direct children.
	 */
	private static Node [] childrenOf(Node node) {
		
		boolean leaf = node.getType() == 1;
		
		return leaf ? childArray(node) : node.getChildren();
	}
	
	/**
	 * Climbs past types 2 to 10 and past nodes that have exactly one child and no optional items.
	 * Returns true only after passing the root, leaving currentNode null.
	 */
	private boolean advanceToSelectable() {
		
		for (;;) {
			
			currentNode = currentNode.getParent();
			
			if (null == currentNode) {
				
				return true;
			}
			
			if (currentNode.getType() > 1
					&& currentNode.getType() < 11) {
				
				continue;
			}

			if (childrenOf(currentNode).length != 1
					|| hasOptionalItems(childrenOf(currentNode))) {
				
				break;
			}
		}
		
		return false;
	}
	
	private static String describeChildren(Node node) {

		StringBuffer buffer = new StringBuffer();

		switch (node.getType()) {

		case 1:
		case 13:
		case 15:
			buffer.append(node.getText());
			break;

		// After the node's text come ", name text" pairs for ancestors from below the type 1
		// ancestor down to the parent. Types not listed give "".
		case 11:
		case 12:
			buffer.append(node.getText());

			Vector points = new Vector();
			Node point = node.getParent();

			while (point.getType() != 1) {
				
				points.insertElementAt(point, 0);
				point = point.getParent();
			}

			for (Enumeration e = points.elements(); e.hasMoreElements();) {

				point = (Node) e.nextElement();

				buffer.append(", ").append(point.getName()).append(' ').append(
						point.getText());
			}
			break;
		
		default:
			break;
		}

		return buffer.toString();
	}	
	
	/**
	 * With exactly one child, a type 15 child is joined with "/". Otherwise the child's text
	 * follows a space unless it is "0" or blank. For example, "A" with child "5" gives "A 5", and
	 * child "0" gives "A".
	 */
	private static String shortLabel(Node n) {
		
		if (n.getChildCount() == 0 || n.getChildCount() > 1) {			
			
			return n.getText();
		}
		
		// where n has exactly one child ..
		
		Node c = n.getChild(0);

		if (c.getType() == 15) {

			return n.getText() + "/" + c.getText();
		}

		String val = c.getText();
		
		return n.getText() + (!"0".equals(val) 
				&& !"".equals(val.trim()) ? " " + val : "");
	}	
	
	/**
	 * The selector suffix is added only at the outermost call, since parents are formatted with
	 * false. Unlisted types format their parent with the same flag.
	 */
	private static String formatPath(Node n, boolean selector) {
		
		switch (n.getType()) {
		case 0:
			return Resources.getString(66);

		case 1:
			return n.getText() + (selector ? ">" + Resources.getString(50) : "");

		case 11:
		case 12:
			return formatPath(n.getParent(),
					false) + ">"
			+ n.getText() 
			+ (selector ? ">" + Resources.getString(644) : "");

		case 13:
			return Resources.getString(702);

		case 15:
			return formatPath(n.getParent(),
					false) + ">"
			+ n.getText() 
			+ (selector ? "/" + Resources.getString(64) : "");

		default:
			return formatPath(n.getParent(),
					selector);
		}
	}
	
	
	private static Node [] childArray(Node node) {
		
		Vector children = new Vector();
		collectLeaves(node, children);

		Node [] array = new Node[children.size()];
		children.copyInto(array);

		return array;
	}
	
	/**
	 * Collects leaves depth first, in child order, so the menu keeps the tree's order.
	 */
	private static void collectLeaves(Node node, Vector out) {
		
		if (node.isLeaf()) {

			out.addElement(node);
			return;
		}

		for (int i = 0; i < node.getChildCount(); ++i) {

			collectLeaves(node.getChild(i), out);
		}
	}
	
	/**
	 * A null or blank value counts as no value.
	 */
	private static boolean hasValue(RecordCursor store) {
		
		return store.getValue() != null && 
		!store.getValue().trim().equals("");
	}
	
	private void showInfoMessage(String message) {

		ui.showMessage(Resources.getString(725) + message);
	}
	
	private void showInfoId (int msgId) {
		
		showInfoMessage(Resources.getString(msgId));
	}

}
