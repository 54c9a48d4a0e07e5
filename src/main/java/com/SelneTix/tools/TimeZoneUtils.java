package com.SelneTix.tools;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats the default time zone's current UTC offset, including DST, as hours and minutes.
 * Examples: +5:30 is 19800 s, giving hour 5 and min 30, so "05:30". -3:30 gives "-03:30". Positive
 * offsets get no "+" sign. Minutes are appended without padding unless they are zero.
 */
public class TimeZoneUtils {
    public static String getTimeZoneOffset() {
        TimeZone timeZone = Calendar.getInstance(Locale.getDefault()).getTimeZone();
        int zoneOffsetInSeconds = timeZone.getOffset(System.currentTimeMillis()) / 1000;
        int hour = zoneOffsetInSeconds / 3600;
        // The remainder keeps the offset's sign, so abs is needed. For -12600 s, the remainder is
        // -1800, which gives min 30.
        int min = Math.abs((zoneOffsetInSeconds % 3600) / 60);
        StringBuilder sb = new StringBuilder();
        if (hour >= 0 && hour < 10) {
            sb.append("0")
                    .append(hour)
                    .append(":");
            if (min == 0) {
                sb.append("00");
            } else {
                sb.append(min);
            }
        } else if (hour > -10 && hour < 0) {
            sb.append("-0")
                    .append(Math.abs(hour))
                    .append(":");
            if (min == 0) {
                sb.append("00");
            } else {
                sb.append(min);
            }
        } else if (hour >= 10) {
            sb.append(hour)
                    .append(":");
            if (min == 0) {
                sb.append("00");
            } else {
                sb.append(min);
            }
        } else if (hour <= -10) {
            sb.append(hour)
                    .append(":");
            if (min == 0) {
                sb.append("00");
            } else {
                sb.append(min);
            }
        }
        return sb.toString();
    }
}
