/*
 * Wraps the MMKV key-value store in static helpers. init records a default store id and an
 * encryption key, then initializes the library. getMmkvById opens stores by id and memoizes them.
 * Each typed put/get pair works either on an explicit store or on the default one. When no store
 * is available, writes are skipped and reads return the caller's fallback. init must run first,
 * because until then the default id is empty and the default store resolves to null.
 */
package app.cache;

import android.app.Application;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mmkv.MMKV;

import java.util.HashMap;
import java.util.Set;

@SuppressWarnings("ALL")
public class CacheUtil {

    private static final String TAG = "CacheUtil";
    /**
     * Memo of opened stores keyed by id, so each id is opened once and later lookups reuse the
     * same instance.
     */
    private static HashMap<String, MMKV> mmkvCache = new HashMap<>(16);
    /**
     * Encryption key used when a store is first opened; a store already in the memo keeps the key
     * it was opened with, even if init runs again.
     */
    private static String cryptKey;
    /**
     * Default store id; while it stays empty, getDefaultMmkv returns null and every default helper
     * degrades to no-ops and fallbacks.
     */
    private static String cacheId = "";


    /**
     * Every default-store helper below resolves its store through here.
     */
    public static MMKV getDefaultMmkv() {
        return getMmkvById(cacheId);
    }

    public static MMKV getMmkvById(String id) {
        // A null or empty id yields null instead of a store, and callers treat that as no store.
        if (TextUtils.isEmpty(id)) return null;
        MMKV mmkv = null;
        // A freshly created memo has no entries, so the lookup is skipped in that branch.
        if (mmkvCache == null) {
            mmkvCache = new HashMap<>(16);
        } else {
            mmkv = mmkvCache.get(id);
        }
        if (mmkv == null) {
            // Opened in multi-process mode so separate processes of the app share the same data,
            // encrypted with the current cryptKey; the instance is memoized before it is returned.
            mmkv = MMKV.mmkvWithID(id, MMKV.MULTI_PROCESS_MODE, cryptKey);
            mmkvCache.put(id, mmkv);
        }
        return mmkv;
    }

    public static void putParcelableToDefault(String key, Parcelable value) {
        putParcelable(getDefaultMmkv(), key, value);
    }

    /**
     * A null store drops the write silently; the same guard appears in each put helper.
     */
    public static void putParcelable(MMKV mmkv, String key, Parcelable value) {
        if (mmkv != null) {
            mmkv.encode(key, value);
        }
    }

    public static <T extends Parcelable> T getParcelableFromDefault(String key, Class<T> clazz) {
        return getParcelable(getDefaultMmkv(), key, clazz);
    }

    /**
     * Returns null for a null store, so callers must handle null as well as a missing key.
     */
    public static <T extends Parcelable> T getParcelable(MMKV mmkv, String key, Class<T> clazz) {
        if (mmkv != null) {
            return mmkv.decodeParcelable(key, clazz);
        } else {
            return null;
        }
    }

    public static void putStringSetToDefault(String key, Set<String> value) {
        putStringSet(getDefaultMmkv(), key, value);
    }

    public static void putStringSet(MMKV mmkv, String key, Set<String> value) {
        if (mmkv != null) {
            mmkv.putStringSet(key, value);
        }
    }

    public static Set<String> getStringSetFromDefault(String key, Set<String> value) {
        return getStringSet(getDefaultMmkv(), key, value);
    }

    /**
     * The value argument is the fallback, returned unchanged when there is no store.
     */
    public static Set<String> getStringSet(MMKV mmkv, String key, Set<String> value) {
        if (mmkv != null) {
            return mmkv.getStringSet(key, value);
        }
        return value;
    }


    public static void putLongToDefault(String key, long value) {
        putLong(getDefaultMmkv(), key, value);
    }

    public static void putLong(MMKV mmkv, String key, long value) {
        if (mmkv != null) {
            mmkv.putLong(key, value);
        }
    }

    public static long getLongFromDefault(String key, long defaultValue) {
        return getLong(getDefaultMmkv(), key, defaultValue);
    }

    public static long getLong(MMKV mmkv, String key, long defaultValue) {
        if (mmkv != null) {
            return mmkv.getLong(key, defaultValue);
        }
        return defaultValue;
    }


    public static void putDoubleToDefault(String key, double value) {
        putDouble(getDefaultMmkv(), key, value);
    }

    public static void putDouble(MMKV mmkv, String key, double value) {
        if (mmkv != null) {
            mmkv.encode(key, value);
        }
    }

    public static double getDoubleFromDefault(String key, double defaultValue) {
        return getDouble(getDefaultMmkv(), key, defaultValue);
    }

    public static double getDouble(MMKV mmkv, String key, double defaultValue) {
        if (mmkv != null) {
            return mmkv.decodeDouble(key, defaultValue);
        }
        return defaultValue;
    }

    public static void putStringMapToDefault(String key, HashMap<String, String> value) {
        putStringMap(getDefaultMmkv(), key, value);
    }

    /**
     * Serializes the map to a JSON object string with Gson, for example {"a":"1"}, and stores it
     * as an ordinary string through putString.
     */
    public static void putStringMap(MMKV mmkv, String key, HashMap<String, String> value) {
        putString(mmkv, key, new Gson().toJson(value));
    }

    /**
     * Reads only from the default store, so a map written with putStringMap to another store is
     * not read back here.
     */
    public static HashMap<String, String> getStringMap(String key) {
        // A missing key or missing store falls back to "{}", which parses to an empty object and
        // gives an empty map.
        String jsonString = getString(getDefaultMmkv(), key, "{}");
        HashMap<String, String> result = new HashMap<>(16);
        JsonObject json = new JsonParser().parse(jsonString).getAsJsonObject();
        if (json != null && json.size() != 0) {
            try {
                for (String jsonKey : json.keySet()) {
                    // Number values come back as text, for example 2 becomes "2"; a nested object
                    // makes getAsString throw, the exception is printed and earlier entries are
                    // kept, so {"a":"1","b":{}} returns only a.
                    result.put(jsonKey, json.get(jsonKey).getAsString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    public static void putFloatToDefault(String key, float value) {
        putFloat(getDefaultMmkv(), key, value);
    }

    public static void putFloat(MMKV mmkv, String key, float value) {
        if (mmkv != null) {
            mmkv.putFloat(key, value);
        }
    }

    public static float getFloatFromDefault(String key, float defaultValue) {
        return getFloat(getDefaultMmkv(), key, defaultValue);
    }

    public static float getFloat(MMKV mmkv, String key, float defaultValue) {
        if (mmkv != null) {
            return mmkv.getFloat(key, defaultValue);
        }
        return defaultValue;
    }


    public static void putBytesToDefault(String key, byte[] value) {
        putBytes(getDefaultMmkv(), key, value);
    }

    public static void putBytes(MMKV mmkv, String key, byte[] value) {
        if (mmkv != null) {
            mmkv.putBytes(key, value);
        }
    }

    public static byte[] getBytesFromDefault(String key, byte[] defaultValue) {
        return getBytes(getDefaultMmkv(), key, defaultValue);
    }

    public static byte[] getBytes(MMKV mmkv, String key, byte[] defaultValue) {
        if (mmkv != null) {
            return mmkv.getBytes(key, defaultValue);
        }
        return defaultValue;
    }

    public static void putStringValue(String key, String value) {
        putString(getDefaultMmkv(), key, value);
    }

    public static void putStringToDefault(String key, String value) {
        putStringValue(key, value);
    }

    /**
     * Returns an empty string rather than null when the key or store is missing.
     */
    public static String getStringValue(String key) {
        return getStringOrEmpty(getDefaultMmkv(), key);
    }

    public static void putString(MMKV mmkv, String key, String value) {
        if (mmkv != null) {
            mmkv.putString(key, value);
        }
    }

    public static String getStringFromDefault(String key, String default_val) {
        return getString(getDefaultMmkv(), key, default_val);
    }

    public static String getString(MMKV mmkv, String key, String default_val) {
        if (mmkv != null) {
            return mmkv.getString(key, default_val);
        }
        return default_val;
    }

    public static String getStringOrEmpty(MMKV mmkv, String key) {
        return getString(mmkv, key, "");
    }

    public static void putBooleanToDefault(String key, boolean value) {
        putBoolean(getDefaultMmkv(), key, value);
    }

    public static void putBoolean(MMKV mmkv, String key, boolean value) {
        if (mmkv != null) {
            mmkv.putBoolean(key, value);
        }
    }

    public static boolean getBooleanFromDefault(String key, boolean default_val) {
        return getBoolean(getDefaultMmkv(), key, default_val);
    }

    public static boolean getBoolean(MMKV mmkv, String key, boolean default_val) {
        if (mmkv != null) {
            return mmkv.getBoolean(key, default_val);
        }
        return default_val;
    }

    public static void putIntToDefault(String key, int value) {
        putInt(getDefaultMmkv(), key, value);
    }

    public static void putInt(MMKV mmkv, String key, int value) {
        if (mmkv != null) {
            mmkv.putInt(key, value);
        }
    }

    public static int getIntFromDefault(String key, int default_val) {
        return getInt(getDefaultMmkv(), key, default_val);
    }

    public static int getInt(MMKV mmkv, String key, int default_val) {
        if (mmkv != null) {
            return mmkv.getInt(key, default_val);
        }
        return default_val;
    }

    public static void removeFromDefault(String key) {
        remove(getDefaultMmkv(), key);
    }

    public static void remove(MMKV mmkv, String key) {
        if (mmkv != null) {
            mmkv.remove(key);
        }
    }

    /**
     * Removes every key of the default store only; other memoized stores keep their data.
     */
    public static void clearDefault() {
        clear(getDefaultMmkv());
    }

    public static void clear(MMKV mmkv) {
        if (mmkv != null) {
            mmkv.clear();
        }
    }

    public static boolean containsKey(String key) {
        return contains(getDefaultMmkv(), key);
    }

    /**
     * A null store reports false, so an unavailable store looks the same as an absent key.
     */
    public static boolean contains(MMKV mmkv, String key) {
        if (mmkv != null) {
            return mmkv.contains(key);
        }
        return false;
    }

    /**
     * Call before any other helper; it only records the id and key, and stores are opened lazily
     * later by getMmkvById.
     */
    public static void init(Application context, String mCacheId, String mCryptKey) {

        cacheId = mCacheId;
        cryptKey = mCryptKey;
        // The library must be initialized before mmkvWithID can open any store.
        MMKV.initialize(context);

    }


}
