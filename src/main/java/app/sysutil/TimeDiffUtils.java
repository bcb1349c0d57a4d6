/*
 * Gives the absolute gap between two millisecond timestamps in seconds, stepped to half seconds
 * and never below 0.5.
 */
package app.sysutil;

public class TimeDiffUtils {

    public static double secondsBetween(long first, long second) {
        long diff;
        if (first <= second) {
            diff = (second - first);
        } else {
            diff = (first - second);
        }

        long seconds = diff / 1000;
        // Only a remainder over 500 ms adds 0.5: 2600 ms gives 2.5, but 2500 ms gives 2.0.
        double subSeconds = (diff % 1000) > 500 ? 0.5 : 0.0;

        // Any gap up to 500 ms, including zero, becomes 0.5.
        if (seconds == 0 && subSeconds == 0) {
            subSeconds = 0.5;
        }

        return subSeconds + seconds;
    }

}
