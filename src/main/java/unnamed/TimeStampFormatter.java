package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Builds "dd.mm.yyyy hh:mm" strings through a date and time dialog.
 */
public class TimeStampFormatter {

    private final AppController ui;

    public TimeStampFormatter(AppController ui) {
        this.ui = ui;
    }

    /**
     * Shows the current timestamp. Just a shortcut.
     */
    public String currentTimestamp() {
        // Opens the dialog at the current time, so it returns null if the user cancels.
        return formatTime(App.getInstance().getCurrentTime());
    }

    /**
     * Shows a time warp dialog with the given date and time.
     *
     * @param init The initial content of the time warp dialog.
     *   The form is <code>dd.mm.yyyy hh:mm</code>.
     *   If no date and time is given, then the current date and
     *   time will be shown.
     *
     * @return Null if the dialog has been cancelled,
     *   otherwise the timestamp is returned in format
     *   <code>dd.mm.yyyy hh:mm</code>
     */
    public String formatTimestamp(String init) {

        // An empty input stands for "now".
        if (init.equals("")) {
            return currentTimestamp();
        }

        try {

            Calendar cal = Calendar.getInstance();
            // Fixed positions are read: day at 0-1, month at 3-4, year at 6-9, hour at 11-12 and
            // minute at 14-15.
            cal.set(Calendar.DATE, Integer.parseInt(init.substring(0, 2)));
            // Calendar months start at 0, so 1 is subtracted from the typed month.
            cal.set(Calendar.MONTH, Integer.parseInt(init.substring(3, 5)) - 1);
            cal.set(Calendar.YEAR, Integer.parseInt(init.substring(6, 10)));
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(init.substring(11, 13)));
            cal.set(Calendar.MINUTE, Integer.parseInt(init.substring(14, 16)));

            return formatTime(cal.getTime().getTime());
        } catch (IndexOutOfBoundsException ioobe) {
            // Input shorter than 16 characters falls back to the current time.
            return currentTimestamp();
        } catch (NumberFormatException nfe) {
            // So does input with other than digits at those positions.
            return currentTimestamp();
        }
    }

    /**
     * Show a time warp dialog with the given time values.
     *
     * @param timestamp The time value whose formatted representation
     *  should be displayed in the dialog.
     *
     * @return Null if the dialog has been cancelled, otherwise the
     *  format is <code>dd.mm.yyyy hh:mm</code>
     */
    public String formatTime(long timestamp) {

        Calendar cal = Calendar.getInstance();
        // Keeps the calendar's zone ID so it can be restored when the chosen date is read back.
        String timezone = cal.getTimeZone().getID();
        cal.setTimeZone(TimeZone.getDefault());
        Date date = new Date(timestamp);
        cal.setTime(date);

        // Remove sec and millisec from calendar.
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // Set the calendar to 1 Jan 1970 to remove the date information temporarily.
        cal.set(Calendar.DATE, 1);
        // The time item holds only the time of day, on 1 Jan 1970. The date part of the result
        // therefore always comes from the date item.
        cal.set(Calendar.YEAR, 1970);
        cal.set(Calendar.MONTH, 0);

        // Show time warp dialog.
        DateTimeItem time =
            new DateTimeItem("time", cal.getTime(), 2);

        DateTimeItem dateItem =
            new DateTimeItem("date",
                           date,
                           1);

        // Returns null if the dialog is cancelled.
        if (!ui.showForm(
                    Resources.getString(74),
                    new CheckList(new TextField2(73)).add(time).add(dateItem))) {
            return null;
        }

        // Store the time value for later use.
        cal.setTimeZone(TimeZone.getTimeZone(timezone));
        // The date and the time are read from their own items, so each part of the result comes
        // from a different field.
        cal.setTime(dateItem.getDate());

        StringBuffer sb = new StringBuffer();

        // Two-digit padding, so day 5 is written as "05".
        if (cal.get(Calendar.DATE) < 10) {
            sb.append('0').append(cal.get(Calendar.DATE)).append('.');
        } else {
            sb.append(cal.get(Calendar.DATE)).append('.');
        }

        if (cal.get(Calendar.MONTH) + 1 < 10) {
            sb.append('0').append(cal.get(Calendar.MONTH) + 1).append('.');
        } else {
            sb.append(cal.get(Calendar.MONTH) + 1).append('.');
        }

        int year = cal.get(Calendar.YEAR);

        // The year is padded to four digits. For example, 987 becomes "0987" and 5 becomes "0005".
        if (year < 1000) {
            sb.append('0');
        }

        if (year < 100) {
            sb.append('0');
        }

        if (year < 10) {
            sb.append('0');
        }
        sb.append(year).append(' ');

        // The time is read in the default zone, the same zone in which the time item was built.
        cal.setTimeZone(TimeZone.getDefault());
        cal.setTime(time.getDate());

        if (cal.get(Calendar.HOUR_OF_DAY) < 10) {
            sb.append('0').append(cal.get(Calendar.HOUR_OF_DAY)).append(':');
        } else {
            sb.append(cal.get(Calendar.HOUR_OF_DAY)).append(':');
        }

        if (cal.get(Calendar.MINUTE) < 10) {
            sb.append('0').append(cal.get(Calendar.MINUTE));
        } else {
            sb.append(cal.get(Calendar.MINUTE));
        }

        return sb.toString();
    }
}
