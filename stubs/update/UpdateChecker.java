// Stand-in for the update check of the SDK that startup.StartupThrottle calls (not served by any
// registry): each check is recorded with its time in the SDK's settings file; no remote update
// service is asked.
package update;

import android.content.Context;

public class UpdateChecker {

    public static void check(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("startup_config", Context.MODE_PRIVATE);
        prefs.edit()
                .putLong("last_update_check", System.currentTimeMillis())
                .putInt("update_checks", prefs.getInt("update_checks", 0) + 1)
                .apply();
    }
}
