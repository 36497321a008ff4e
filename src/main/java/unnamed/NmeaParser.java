/*
 * Checks NMEA sentences of three known types and splits them into reusable field buffers, with
 * helpers to read digits, build timestamps and compare positions. parse first validates a line in
 * place with validateSentence. splitFields then copies the chosen comma-separated fields into the
 * shared buffers that getField returns, so each parse overwrites what the previous one left there.
 */
package unnamed;

public final class NmeaParser {
    /**
     * Field numbers count the sentence type as field 0, so these pick the nine fields after it.
     */
    private static final int[] allFields = {1, 2, 3, 4, 5, 6, 7, 8, 9};
    private static final int[] ggaFields = {6, 7, 9};
    /**
     * One buffer per wanted field, sized for the longer index list so that both sentence types
     * fit.
     */
    private final StringBuffer[] buffers;
    /**
     * Scratch array for copyRange, grown whenever a field is longer than it.
     */
    private char[] chars = new char[10];
    private static final String[] sentenceTypes = { "GPRMC", "GPGGA", "PNOK" };

    public NmeaParser() {
        buffers = new StringBuffer[Math.max(allFields.length, ggaFields.length)];
        for (int i = 0; i < buffers.length; i++) {
            buffers[i] = new StringBuffer();
        }
    }

    /**
     * Validates a received line and splits its fields: for RMC, fields 1..9 (time, status, lat,
     * N/S, lon, E/W, knots, course, date) into buffers 0..8; for GGA, fields 6, 7, 9 (fix
     * quality, satellites, altitude) into buffers 0..2. Returns the index of the type in
     * {"GPRMC", "GPGGA", "PNOK"}, or -1 for an invalid or incomplete sentence. The line is left
     * without '$' and checksum.
     */
    public int parse(StringBuffer line) {
        if (!validateSentence(line)) {
            return -1;
        }
        String s = line.toString();
        if (s.startsWith(sentenceTypes[0])) {
            return splitFields(s, allFields, buffers) ? 0 : -1;
        }
        if (s.startsWith(sentenceTypes[1])) {
            return splitFields(s, ggaFields, buffers) ? 1 : -1;
        }
        // PNOK is recognised by its prefix alone; no fields are split for it.
        return s.startsWith(sentenceTypes[2]) ? 2 : -1;
    }

    /**
     * The field that the last parse put in the given buffer.
     */
    public StringBuffer getField(int index) {
        // The returned buffer is reused, so its content changes on the next parse.
        return buffers[index];
    }

    private void copyRange(String source, StringBuffer buffer,
        int start, int end) {
        int length = end - start;
        if (chars.length < length) {
            chars = new char[length];
        }
        source.getChars(start, end, chars, 0);
        buffer.delete(0, buffer.length());
        buffer.append(chars, 0, length);
    }

    /**
     * indices must be ascending, since each field is matched only against the next wanted index.
     * For "GPGGA,t,lat,N,lon,E,1,08,0.9,545.4,M" with {6, 7, 9}, buffers 0..2 get "1", "08" and
     * "545.4". Returns false when any wanted field is missing.
     */
    public boolean splitFields(String source, int[] indices, StringBuffer[] buffers) {
        int count = indices.length;
        int length = source.length();
        int bufferIndex = 0;
        int field = 0;
        int start = 0;
        int comma = source.indexOf(',');
        while ((comma != -1) && (comma < length)) {
            if (bufferIndex < count) {
                if (field++ == indices[bufferIndex]) {
                    copyRange(source, buffers[bufferIndex++], start, comma);
                }
            }
            start = comma + 1;
            comma = source.indexOf(',', start);
        }
        // The text after the last comma has no closing comma, so it is copied here, and only when
        // it is not empty.
        if (bufferIndex < count && field++ == indices[bufferIndex] && length > start) {
            copyRange(source, buffers[bufferIndex++], start, length);
        }
        return bufferIndex == count;
    }

    public static boolean isNearby(double lat, double lon, double refLat, double refLon) {
        // A reference of exactly 0,0 is treated as no reference, so any position counts as nearby.
        if (refLat == 0.0 && refLon == 0.0) {
            return true;
        }
        if (GeoDistance.approxDistanceKm(lat, lon, refLat, refLon) < 0.013) {
            return true;
        }
        return false;
    }

    public static boolean validateSentence(StringBuffer buffer) {
        int length = buffer.length();
        if (length == 0 || buffer.charAt(0) != '$') {
            return false;
        }
        boolean match = false;
        for (int i = 0; i < sentenceTypes.length; i++) {
            String type = sentenceTypes[i];
            int typeLen = type.length();
            // the type follows the leading '$'
            if (length > typeLen) {
                match = true;
                int j = 0;
                while (match && j < typeLen) {
                    match = buffer.charAt(j + 1) == type.charAt(j);
                    j++;
                }
                if (match) {
                    break;
                }
            }
        }
        if (!match) {
            return false;
        }

        // optional "*hh" suffix: XOR of all characters between '$' and '*'
        int checksumStart = length - 3;
        if (checksumStart > 0 && buffer.charAt(checksumStart) == '*') {
            // An invalid hex digit makes Character.digit return -1, which turns checksum negative
            // in either position and rejects the line.
            int checksum = Character.digit(buffer.charAt(length - 1), 16);
            checksum |= Character.digit(buffer.charAt(length - 2), 16) << 4;
            if (checksum < 0) {
                return false;
            }
            // XOR-ing every character into the stated checksum leaves 0 exactly when the two
            // agree.
            for (int i = 1; i < checksumStart; i++) {
                checksum ^= buffer.charAt(i);
            }
            if (checksum != 0) {
                return false;
            }
            buffer.delete(checksumStart, length);
        }
        // On success the buffer loses '$' and any checksum, so parse sees the sentence type at
        // index 0; rejected lines are left unchanged.
        buffer.deleteCharAt(0);
        return true;
    }

    public static int parseDigits(StringBuffer buffer, int start, int end, int base) {
        int result = 0;
        for (int i = start; i < end; i++) {
            int digit = Character.digit(buffer.charAt(i), base);
            if (digit < 0) {
                throw new NumberFormatException();
            }
            result = result * base + digit;
        }
        return result;
    }

    // time is hhmmss, date is ddmmyy; result is milliseconds since the Unix epoch
    public static long parseTimestamp(StringBuffer time, StringBuffer date) {
        if (time.length() == 0 || date.length() == 0) {
            return 0L;
        }
        // This is the number of milliseconds from the Unix epoch to 2000-01-01 00:00 UTC; the
        // two-digit year is read as 20yy.
        long result = 946684800000L;
        int year = 2000 + parseDigits(date, 4, 6, 10);
        int month = parseDigits(date, 2, 4, 10);
        int day = parseDigits(date, 0, 2, 10);
        int hour = parseDigits(time, 0, 2, 10);
        int minute = parseDigits(time, 2, 4, 10);
        int second = parseDigits(time, 4, 6, 10);
        // Adds 366 or 365 days in milliseconds for each full year since 2000. For date "150320"
        // and time "123045", 20 years (five of them leap years) are added, then 31 and 29 days for
        // January and February, then 14 days, 12 h, 30 min and 45 s.
        for (int y = 2000; y < year; y++) {
            if (y % 4 == 0 && y % 100 != 0 || y % 400 == 0) {
                result += 31622400000L;
            } else {
                result += 31536000000L;
            }
        }
        // For each full month before the given one, adds 29 or 28 days for February, 31 for the
        // long months and 30 for the rest.
        for (int m = 1; m < month; m++) {
            if (m == 2) {
                if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
                    result += 2505600000L;
                } else {
                    result += 2419200000L;
                }
            } else if (m == 1 || m == 3 || m == 5 || m == 7 || m == 8 || m == 10 || m == 12) {
                result += 2678400000L;
            } else {
                result += 2592000000L;
            }
        }
        result += (day - 1) * 86400000L;
        result += hour * 3600000L;
        result += minute * 60000L;
        result += second * 1000L;
        return result;
    }
}
