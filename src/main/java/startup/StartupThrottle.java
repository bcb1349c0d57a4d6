/*
 * Reloads config on every call and runs the update check at most once per window, sharing the
 * static lastRunTime.
 */
package startup;

import config.ConfigManager;

import update.UpdateChecker;

import logging.Logger;

import android.content.Context;
import android.os.SystemClock;

public class StartupThrottle {
    public static long lastRunTime;

    // Runs at most once every 600 seconds of elapsed time
    public static boolean runThrottled(Context context) {
        try {
            ConfigManager.getInstance().load(context);
            // Seconds since boot, so clock changes don't matter. Because lastRunTime starts at 0,
            // a call at 300s returns false.
            long current = SystemClock.elapsedRealtime() / 1000L;
            if (current - lastRunTime < 600L) {
                return false;
            }
            // The timestamp is set before the check, so a failing check still starts a new window.
            lastRunTime = current;
            UpdateChecker.check(context);
            return true;
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }

    public static void setLogger(LogListener listen) {
        Logger.setListener(listen);
    }

    public interface LogListener {
        void onLog(String text);
    }
}
