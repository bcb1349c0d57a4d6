// Stand-in for the logger of the SDK that startup.StartupThrottle calls (not served by any
// registry): errors go to logcat and to the listener the app set.
package logging;

import android.util.Log;

import startup.StartupThrottle;

public class Logger {

    private static volatile StartupThrottle.LogListener listener;

    public static void setListener(StartupThrottle.LogListener listen) {
        listener = listen;
    }

    public static void error(Exception e) {
        String text = Log.getStackTraceString(e);
        Log.e("startup", text);
        StartupThrottle.LogListener current = listener;
        if (current != null) {
            current.onLog(text);
        }
    }
}
