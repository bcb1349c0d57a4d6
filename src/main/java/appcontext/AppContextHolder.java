/*
 * Keeps one process-wide context; getContext returns null until init runs.
 */
package appcontext;

import android.content.Context;

/**
 * The application context for the ad layer, set once by AdManager.
 */
public class AppContextHolder {
    private static Context context;

    public static void init(Context context) {
        // The application context is stored instead of the argument, so an activity passed in is
        // not held.
        AppContextHolder.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
