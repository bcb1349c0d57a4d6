/*
 * Holds a version code string and a duration of 300,000 ms (five minutes).
 */
package app.constants;

public class AppConstants {

    public static final String VERSION_CODE = "1";

    public static final int DURATION_MS = 300 * 1000;

}
