/*
 * Turns contact records into display text. describe builds a multi-line description from localized
 * labels and the record's fields, summarize builds a one-line address, and appendDistance writes a
 * rounded distance with its unit. describe picks describeSimple and describeExtended by the
 * record's runtime type, so a contact that is neither type gets only the name and phone lines.
 */
package unnamed;

public class NodeFormatter {
    /**
     * Builds multi-line text: each present part is a localized label, its value, then nl. A node
     * that is both RecordCursor and ContactRecord gets both sections.
     */
    public static String describe(Contact node, String nl) {
        StringBuffer text = new StringBuffer();

        String name = node.getName();
        if (name != null && name.length() > 0) {
            text.append(Resources.getString(716)).append(node.getName()).append(nl);
        }

        // The order of sections in the output follows these checks: name, simple fields, extended
        // fields, then phone.
        if (node instanceof RecordCursor) {
            text.append(describeSimple((RecordCursor) node, nl));
        }

        if (node instanceof ContactRecord) {
            text.append(describeExtended((ContactRecord) node, nl));
        }

        if (node.hasPhone()) {
            text.append(Resources.getString(63));
            text.append(node.getPhone());
            text.append(nl);
        }

        return text.toString();
    }

    private static String describeExtended(ContactRecord item, String nl) {
        StringBuffer text = new StringBuffer();
        if (item.getStreet().length() > 0) {
            text.append(Resources.getString(720)).append(
                    item.getStreet()).append(nl);
        }
        String country = item.getCountry();
        // Only country is checked for null; the other fields go through "".equals, so only an
        // empty string skips them.
        if (country != null && !"".equals(country)) {
            text.append(Resources.getString(706)).append(
                    country).append(nl);
        }
        String region = item.getProvince();
        if (!"".equals(region)) {
            text.append(Resources.getString(723)).append(
                    region).append(nl);
        }
        if (!("".equals(item.getCity()))) {
            text.append(Resources.getString(51)).append(
                    item.getCity()).append(nl);
        }
        String postcode = item.getPostcode();
        if (!"".equals(postcode)) {
            text.append(Resources.getString(646)).append(postcode)
                    .append(nl);
        }
        String flat = item.getFlat();
        if (!"".equals(flat)) {
            text.append(Resources.getString(645)).append(flat)
                    .append(nl);
        }
        String site = item.getSite();
        if (!"".equals(site)) {
            // The site line puts the site type, when present, before the site itself, separated by
            // a space.
            text.append(Resources.getString(360));
            String siteType = item.getSiteType();
            if (!"".equals(siteType)) {
                text.append(siteType).append(' ');
            }
            text.append(site).append(nl);
        }
        String note = item.getNote();
        if (!"".equals(note)) {
            text.append(Resources.getString(211));
            text.append(note).append(nl);
        }
        String description = item.getDescription();
        if (!"".equals(description)) {
            text.append(Resources.getString(346));
            text.append(description).append(nl);
        }
        return text.toString();
    }

    private static String describeSimple(RecordCursor place, String nl) {
        StringBuffer text = new StringBuffer();
        String street = place.getStreet();
        if (!"".equals(street)) {
            // Street and house number share one line.
            text.append(street).append(' ').append(place.getHouse()).append(nl);
        }
        String label = place.getLabel();
        if (label != null && !"".equals(label)) {
            text.append(label).append(nl);
        }
        String postcode = place.getPostcode();
        if (!"".equals(postcode)) {
            // The postcode label here is followed by ": ", unlike the labels in describeExtended.
            text.append(Resources.getString(64)).append(": ").append(postcode).append(nl);
        }
        return text.toString();
    }

    // below 10 km two decimals, below 100 km one decimal, else whole kilometres
    static StringBuffer appendDistance(StringBuffer buf, int distance) {
        // Below 1000 the number is printed as it is with the short unit string, for example 850;
        // from 1000 up it is divided by 1000 and printed with the other unit.
        if (distance < 1000) {
            buf.append(distance).append(' ')
                .append(Resources.getString(269).trim());
        } else {
            int km = distance / 1000;
            int m = distance % 1000;
            int v = 0;
            if (10 <= km && km < 100) {
                // One rounded decimal from the remainder: 12960 gives v = 10, which rolls over
                // into km = 13 with no decimal.
                v = (m + 50) / 100;
                if (v >= 10) {
                    v %= 10;
                    km += 1;
                }
            } else if (km < 10) {
                // Two rounded decimals: 1234 gives 1 and 23, while 1996 gives v = 100, which rolls
                // over into 2 with no decimal.
                v = (m + 5) / 10;
                if (v >= 100) {
                    v %= 100;
                    km += 1;
                }
            } else {
                // From 100 up, the value is rounded to the nearest whole unit: 150400 gives 150.
                km = (distance + 500) / 1000;
            }
            buf.append(km);
            // A rounded fraction of 0 prints no separator, so 1004 shows as just 1.
            if (v > 0) {
                buf.append(
                        Resources.getString(75).trim());
                // Pads the two-decimal case, so 1050 becomes 1, the separator and "05" rather than
                // "5".
                if (km < 10 && v < 10) {
                    buf.append('0');
                }
                buf.append(v);
            }
            buf.append(' ').append(
                    Resources.getString(222)
                            .trim());
        }
        return buf;
    }

    /**
     * One-line summary of a ContactRecord: the address, then the non-empty city, postcode and flat,
     * space-separated. Other contacts give an empty string.
     */
    static String summarize(Contact contact) {
        // For street "Main 1", an empty city, postcode "123" and flat "4", the result is "Main 1
        // 123 4".
        StringBuffer buf = new StringBuffer();
        if (contact instanceof ContactRecord) {
            ContactRecord entry = (ContactRecord) contact;
            buf.append(entry.getStreet());
            if (entry.getCity().length() != 0) {
                buf.append(' ');
                buf.append(entry.getCity());
            }
            if (entry.getPostcode().length() != 0) {
                buf.append(' ');
                buf.append(entry.getPostcode());
            }
            if (entry.getFlat().length() != 0) {
                buf.append(' ');
                buf.append(entry.getFlat());
            }
        }
        return buf.toString();
    }
}
