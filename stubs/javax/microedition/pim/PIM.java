// Stand-in for the PIM API (JSR 75) entry point, which the emulator lacks. The contact list is
// read from the file pim/contacts.txt under the directory in system property "standin.dir" (default
// <java.io.tmpdir>/standin), one contact a line: "name;number[;number...]" (UTF-8). A missing
// file is an empty phone book.
package javax.microedition.pim;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public abstract class PIM {
    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;

    private static final PIM INSTANCE = new PIM() {
    };

    public static PIM getInstance() {
        return INSTANCE;
    }

    public PIMList openPIMList(int type, int mode) throws PIMException {
        if (type != CONTACT_LIST) {
            throw new PIMException("list type not supported");
        }
        String dir = System.getProperty("standin.dir",
                new File(System.getProperty("java.io.tmpdir"), "standin").getPath());
        File f = new File(new File(dir, "pim"), "contacts.txt");
        final List<Contact> items = new ArrayList<>();
        if (f.exists()) {
            try {
                for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                    if (!line.trim().isEmpty()) {
                        items.add(new Entry(line.split(";")));
                    }
                }
            } catch (IOException e) {
                throw new PIMException(e.toString());
            }
        }
        return new ContactList() {
            public Enumeration items() {
                return Collections.enumeration(items);
            }

            public void close() {
            }
        };
    }

    /** One line of the contacts file: the name, then the numbers. */
    static class Entry implements Contact {
        private final String[] fields;

        Entry(String[] fields) {
            this.fields = fields;
        }

        public int countValues(int field) {
            return field == TEL ? fields.length - 1 : field == FORMATTED_NAME ? 1 : 0;
        }

        public String getString(int field, int index) {
            return field == TEL ? fields[index + 1].trim() : fields[0].trim();
        }

        public String[] getStringArray(int field, int index) {
            throw new IllegalArgumentException("field not supported");
        }
    }
}
