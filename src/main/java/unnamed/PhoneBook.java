package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;

/**
 * The device phone book, read once through the PIM API. Without that API the book is
 * unavailable and lookups give the number back.
 */
public class PhoneBook {
    private Vector names;
    private Vector numbers;
    private boolean available;

    /**
     * True when the device has a readable phone book.
     */
    public boolean isAvailable() {
        return load();
    }

    /**
     * Returns the name stored for the number, or the number itself when none matches.
     */
    public String findName(String number) {
        if (number != null && load()) {
            String wanted = TextUtil.normalizeNumber(number);
            for (int i = 0; i < numbers.size(); i++) {
                String n = TextUtil.normalizeNumber((String) numbers.elementAt(i));
                if (n != null && n.equals(wanted)) {
                    return (String) names.elementAt(i);
                }
            }
        }
        return number;
    }

    /**
     * Number of name/number pairs in the book.
     */
    public int size() {
        return load() ? names.size() : 0;
    }

    public String getName(int index) {
        return (String) names.elementAt(index);
    }

    public String getNumber(int index) {
        return (String) numbers.elementAt(index);
    }

    /**
     * Reads every contact with a phone number, one entry per number, on first use. A book that
     * cannot be opened stays unavailable.
     */
    private synchronized boolean load() {
        if (names != null) {
            return available;
        }
        Vector ns = new Vector();
        Vector ps = new Vector();
        names = ns;
        numbers = ps;
        try {
            ContactList list = (ContactList) PIM.getInstance().openPIMList(PIM.CONTACT_LIST,
                    PIM.READ_ONLY);
            try {
                Enumeration items = list.items();
                while (items.hasMoreElements()) {
                    Contact c = (Contact) items.nextElement();
                    String name = nameOf(c);
                    int count = c.countValues(Contact.TEL);
                    for (int i = 0; i < count; i++) {
                        ns.addElement(name);
                        ps.addElement(c.getString(Contact.TEL, i));
                    }
                }
            } finally {
                list.close();
            }
            available = true;
        } catch (PIMException e) {
            ns.removeAllElements();
            ps.removeAllElements();
        } catch (SecurityException e) {
            ns.removeAllElements();
            ps.removeAllElements();
        }
        return available;
    }

    private static String nameOf(Contact c) {
        if (c.countValues(Contact.FORMATTED_NAME) > 0) {
            return c.getString(Contact.FORMATTED_NAME, 0);
        }
        if (c.countValues(Contact.NAME) > 0) {
            String[] parts = c.getStringArray(Contact.NAME, 0);
            StringBuffer sb = new StringBuffer();
            String given = parts[Contact.NAME_GIVEN];
            String family = parts[Contact.NAME_FAMILY];
            if (given != null) {
                sb.append(given);
            }
            if (family != null) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(family);
            }
            return sb.toString();
        }
        return "";
    }
}
