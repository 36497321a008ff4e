/*
 * Round-trips place links through MessageCodec.encode and decode, checking that the text, name,
 * position, kind and phone survive. Malformed input must make decode throw IOException.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

/**
 * The place link of a location SMS: what goes in comes out, and anything else is refused with
 * an IOException, which makes the receiver ignore the message.
 */
public class MessageCodecTest {
    /**
     * Builds a contact from latitude and longitude, but the tests compare the Fix's x and y
     * fields, so the check holds whatever form the setters store.
     */
    private static Contact place(String name) {
        Contact c = new Contact();
        c.setName(name);
        Fix p = new Fix();
        p.setLat(52.2297);
        p.setLon(-21.0122);
        c.setPosition(p);
        return c;
    }

    @Test
    public void aLinkKeepsTheTextAndThePlace() throws IOException {
        Contact sent = place("Old town");
        // decode returns an array with the message text at index 0 and the Contact at index 1.
        Object[] got = MessageCodec.decode(MessageCodec.encode("Meet here", sent, false));
        assertEquals("Meet here", got[0]);
        Contact c = (Contact) got[1];
        assertEquals("Old town", c.getName());
        assertEquals(sent.getPosition().x, c.getPosition().x);
        assertEquals(sent.getPosition().y, c.getPosition().y);

        // A contact with a null name must come back with a null name, not an empty one.
        assertNull(((Contact) MessageCodec.decode(MessageCodec.encode("", place(null), false))[1]).getName());

        sent.setKind(Contact.KIND_PHONEBOOK);
        sent.setPhone("+15550001");
        // With the third argument true, a phone-book contact keeps its kind and phone number as
        // well as its position.
        c = (Contact) MessageCodec.decode(MessageCodec.encode("x", sent, true))[1];
        assertEquals(Contact.KIND_PHONEBOOK, c.getKind());
        assertEquals("+15550001", c.getPhone());
        assertEquals(sent.getPosition().y, c.getPosition().y);
    }

    @Test
    public void anythingElseIsRefused() {
        String good = MessageCodec.encode("Meet here", place("Old town"), false);
        // The inputs are empty text, plain words, two encoded strings that are not valid links,
        // and a valid link with its last 8 characters cut off.
        String[] bad = {"", "not a place", "bm90IGEgcGxhY2U=", good.substring(0, good.length() - 8),
                "AgAJTWVldCBoZXJl"};
        for (int i = 0; i < bad.length; i++) {
            try {
                MessageCodec.decode(bad[i]);
                // fail throws an AssertionError, which is not an IOException, so it passes through
                // the catch and ends the test.
                fail("decoded " + bad[i]);
            } catch (IOException e) {
                // refused
            }
        }
    }
}
