/*
 * Formats millisecond durations as zero-padded clock text, choosing mm:ss or hh:mm:ss depending on
 * whether the duration reaches one hour.
 */
package util;

import android.text.TextUtils;

public class TimeFormatter {
    public static final String FORMAT_HOUR_MINUTE_SECOND = "%02d:%02d:%02d";
    public static final String FORMAT_MINUTE_SECOND = "%02d:%02d";
    private static final long SECONDS_PER_HOUR = 3600L;

    public static String formatDuration(long millis) {
        // Milliseconds are truncated to whole seconds first, so 3,599,999 ms still reads as 59:59.
        return (int)(millis / 1000L) >= 3600L ? formatHoursMinutesSeconds(millis) : formatMinutesSeconds(millis);
    }

    public static String formatTime(String formatPattern, long millisecond) {
        // Negative inputs are clamped to zero.
        long positionMillis = millisecond <= 0L ? 0L : millisecond;
        int positionSecs = (int)(positionMillis / 1000L);
        int seconds = positionSecs % 60;
        // Example: 3,725,000 ms is 3725 s, which gives 1 hour, 2 minutes and 5 seconds, so
        // 01:02:05. The minute-second pattern drops the hour and gives 02:05.
        int minutes = positionSecs / 60 % 60;
        int hours = positionSecs / 3600;
        if ("%02d:%02d".equals(formatPattern)) {
            return String.format(formatPattern, minutes, seconds);
        } else if ("%02d:%02d:%02d".equals(formatPattern)) {
            return String.format(formatPattern, hours, minutes, seconds);
        } else {
            // Any other pattern receives hours, minutes and seconds in that order, and a null or
            // empty pattern falls back to the three-part form.
            if (TextUtils.isEmpty(formatPattern)) {
                formatPattern = "%02d:%02d:%02d";
            }

            return String.format(formatPattern, hours, minutes, seconds);
        }
    }

    public static String formatMinutesSeconds(long millisecond) {
        return formatTime("%02d:%02d", millisecond);
    }

    public static String getFormatPattern(long millisecond) {
        return (int)(millisecond / 1000L) >= 3600L ? "%02d:%02d:%02d" : "%02d:%02d";
    }

    public static String formatHoursMinutesSeconds(long millisecond) {
        return formatTime("%02d:%02d:%02d", millisecond);
    }
}
