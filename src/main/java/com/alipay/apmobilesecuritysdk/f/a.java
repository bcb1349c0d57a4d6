/*
 * Stores and reads string values encrypted with ValueCipher under a name and key, in two places: a
 * preference store reached through a Context, and a JSON object kept per name in system settings.
 * Both readers return null for blank input, a missing or blank stored value, or any thrown error,
 * so a caller cannot tell "absent" from "failed". The settings-based pair locks on the class so
 * reads and merges of the same JSON do not interleave. Writers drop every error silently.
 */
package com.alipay.apmobilesecuritysdk.f;

import text.BlankCheck;

import crypto.ValueCipher;

import storage.ExternalStorage;
import storage.PreferenceStore;
import storage.SystemSettings;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class a {
    /**
     * Reads the ciphertext stored under key in the preference file name and decrypts it with the
     * shared key. Any exception from reading or decrypting falls through to the null return.
     */
    public static String a(Context context, String name, String key) {
        String result;
        if (!(context == null || BlankCheck.isBlank(name) || BlankCheck.isBlank(key))) {
            try {
                // The empty-string default makes a missing key look blank, so it returns null
                // rather than trying to decrypt nothing.
                String stored = PreferenceStore.read(context, name, key, "");
                if (BlankCheck.isBlank(stored)) {
                    return null;
                }
                result = ValueCipher.decrypt(ValueCipher.getKey(), stored);
                return result;
            } catch (Throwable th) {
            }
        }
        result = null;
        return result;
    }

    public static String a(String name, String key) {
        String result;
        synchronized (a.class) {
            if (BlankCheck.isBlank(name) || BlankCheck.isBlank(key)) {
                result = null;
            } else {
                try {
                    String stored = SystemSettings.read(name);
                    if (BlankCheck.isBlank(stored)) {
                        result = null;
                    } else {
                        // JSONObject.getString throws when the key is absent, so a missing field
                        // ends in the catch and yields null.
                        String string = new JSONObject(stored).getString(key);
                        if (BlankCheck.isBlank(string)) {
                            result = null;
                        } else {
                            result = ValueCipher.decrypt(ValueCipher.getKey(), string);
                        }
                    }
                } catch (Throwable th) {
                    result = null;
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * Encrypts value and writes a one-entry map under name; a null context or blank name or key
     * skips the write.
     */
    public static void a(Context context, String name, String key, String value) {
        if (!BlankCheck.isBlank(name) && !BlankCheck.isBlank(key) && context != null) {
            try {
                String encrypted = ValueCipher.encrypt(ValueCipher.getKey(), value);
                Map<String, String> values = new HashMap<>();
                values.put(key, encrypted);
                PreferenceStore.write(context, name, values);
            } catch (Throwable th) {
            }
        }
    }

    public static void a(String name, String key, String value) {
        synchronized (a.class) {
            if (!BlankCheck.isBlank(name) && !BlankCheck.isBlank(key)) {
                try {
                    String stored = SystemSettings.read(name);
                    JSONObject json = new JSONObject();
                    if (BlankCheck.isNotBlank(stored)) {
                        try {
                            // Stored text that does not parse is replaced by an empty object, so
                            // earlier keys under this name are dropped instead of failing the
                            // call.
                            json = new JSONObject(stored);
                        } catch (Exception e) {
                            json = new JSONObject();
                        }
                    }
                    // put replaces an existing entry: stored {"k":"x"} with key k becomes
                    // {"k":<new ciphertext>}, while other keys are kept.
                    json.put(key, ValueCipher.encrypt(ValueCipher.getKey(), value));
                    stored = json.toString();
                    // Remove the copies kept as a system property and as a file on external storage
                    try {
                        // A failure here is ignored so the file removal below still runs.
                        System.clearProperty(name);
                    } catch (Throwable th) {
                    }
                    if (ExternalStorage.isAvailable()) {
                        // Resolved against the external storage root; for name "cfg" this is
                        // .SystemConfig/cfg.
                        String path = ".SystemConfig" + File.separator + name;
                        if (ExternalStorage.isAvailable()) {
                            File file = new File(Environment.getExternalStorageDirectory(), path);
                            if (file.exists() && file.isFile()) {
                                file.delete();
                            }
                        }
                    }
                } catch (Throwable th2) {
                }
            }
        }
    }
}
