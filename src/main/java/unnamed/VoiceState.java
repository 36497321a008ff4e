package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Chooses the day or night look from the time and the place: it is night while the sun is
 * below the horizon there. Without a place, night lasts from 20:00 to 6:00 local time.
 */
public class VoiceState {
    /** sin(-0.833 degrees): the sun's centre at sunrise and sunset. */
    private static final double SUNSET = -0.01454;

    /** The painter for the moment of the tick at the place (null: no place known). */
    public Painter update(ClockTick tick, Fix place) {
        return isNight(tick.getTime(), place) ? Theme.night() : Theme.current();
    }

    public static boolean isNight(long time, Fix place) {
        if (place == null || (place.x == 0 && place.y == 0)) {
            Calendar c = Calendar.getInstance(TimeZone.getDefault());
            c.setTime(new Date(time));
            int hour = c.get(Calendar.HOUR_OF_DAY);
            return hour < 6 || hour >= 20;
        }
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.setTime(new Date(time));
        int day = dayOfYear(c);
        double hours = c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) / 60.0;
        double declination = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + day) / 365.0);
        double hourAngle = Math.toRadians(15 * (hours - 12) + place.getLon());
        double lat = Math.toRadians(place.getLat());
        double sinElevation = Math.sin(lat) * Math.sin(declination)
                + Math.cos(lat) * Math.cos(declination) * Math.cos(hourAngle);
        return sinElevation < SUNSET;
    }

    private static int dayOfYear(Calendar c) {
        int[] before = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        return before[c.get(Calendar.MONTH)] + c.get(Calendar.DAY_OF_MONTH);
    }
}
