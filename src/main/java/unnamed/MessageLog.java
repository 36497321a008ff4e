package unnamed;

import java.util.Vector;

/**
 * The log of received location messages, oldest first. Each entry holds the sender's number, the
 * message text and the place it carries.
 */
public class MessageLog {
    private final Vector numbers = new Vector();
    private final Vector texts = new Vector();
    private final Vector places = new Vector();

    public synchronized void register(String number, String text, Contact place) {
        numbers.addElement(number);
        texts.addElement(text);
        places.addElement(place);
    }

    public synchronized int size() {
        return numbers.size();
    }

    public synchronized String getNumber(int index) {
        return (String) numbers.elementAt(index);
    }

    public synchronized String getText(int index) {
        return (String) texts.elementAt(index);
    }

    /**
     * Returns the place of the entry; null when the message had none.
     */
    public synchronized Contact getLocation(int index) {
        return (Contact) places.elementAt(index);
    }

    public synchronized void remove(int index) {
        numbers.removeElementAt(index);
        texts.removeElementAt(index);
        places.removeElementAt(index);
    }

    public synchronized void clear() {
        numbers.removeAllElements();
        texts.removeAllElements();
        places.removeAllElements();
    }
}
