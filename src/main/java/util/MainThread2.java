/*
 * Static helpers that schedule Runnables on the Android main thread through one Handler bound to
 * the main Looper.
 */
package util;

import android.os.Handler;
import android.os.Looper;

public class MainThread2 {
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private MainThread2() {
    }

    public static void cancel(Runnable task) {
        // Removes every pending post of this same Runnable instance.
        mainHandler.removeCallbacks(task);
    }

    public static void post(Runnable task) {
        mainHandler.post(task);
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        mainHandler.postDelayed(task, delayMillis);
    }
}
