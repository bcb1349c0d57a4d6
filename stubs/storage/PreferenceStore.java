// Stand-in for the Alipay security SDK's preference helper (the SDK is not served by any registry
// reached here): one SharedPreferences file per name.
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public final class PreferenceStore {

    private PreferenceStore() {
    }

    public static String read(Context context, String name, String key, String defaultValue) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void write(Context context, String name, Map<String, String> values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }
}
