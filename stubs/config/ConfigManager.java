// Stand-in for the configuration part of the SDK that startup.StartupThrottle calls (not served by
// any registry; nothing of it is in the tree): load reads the SDK's settings file into memory.
package config;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ConfigManager {

    private static final ConfigManager INSTANCE = new ConfigManager();

    private Map<String, ?> loaded = new HashMap<>();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public synchronized void load(Context context) {
        loaded = new HashMap<>(context.getSharedPreferences("startup_config", Context.MODE_PRIVATE).getAll());
    }
}
