/*
 * Keeps key-value strings in a java.util.Properties file named .wlb_sys_prop at the root of shared
 * external storage. Every read or write loads the whole file, and saveProperty rewrites the whole
 * file after changing one key. Both methods do nothing unless StorageUtils reports external
 * storage mounted and permitted: saveProperty returns silently and getProperty returns the
 * default.
 */
package com.ks.base.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

public class SysPropUtils {
    private static final String SYS_PROP_FILE_NAME = ".wlb_sys_prop";
    public static final String KEY_IMEI = "prop_imei";
    public static final String KEY_MAC = "prop_mac";

    public static void saveProperty(Context context, String key, String value, boolean overwrite) {
        if (StringUtils2.isAnyEmpty(key, value)) {
            return;
        }
        if (!StorageUtils.isExternalStorageReady(context)) {
            return;
        }
        final Properties prop = new Properties();
        final File propFile = getPropFile();
        Reader fr = null;
        try {
            if (propFile.exists()) {
                fr = new FileReader(propFile);
                prop.load(fr);
                fr.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fr);
        }
        // An existing non-empty value is kept unless overwrite is true. putProperty always passes
        // false, so it only fills keys that are missing or empty; with "abc" already stored, the
        // method returns without writing.
        boolean hasValue = !TextUtils.isEmpty(prop.getProperty(key, ""));
        if (hasValue && !overwrite) {
            return;
        }
        prop.setProperty(key, value);
        Writer writer = null;
        try {
            // Creates the file when it is absent; if createNewFile returns false, nothing is
            // written.
            if ((propFile.exists() || propFile.createNewFile())) {
                writer = new FileWriter(propFile);
                prop.store(writer, null);
                writer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(writer);
        }
    }

    public static String getProperty(Context context, String key, String defValue) {
        if (TextUtils.isEmpty(key)) {
            return defValue;
        }
        if (!StorageUtils.isExternalStorageReady(context)) {
            return defValue;
        }
        final Properties prop = new Properties();
        final File propFile = getPropFile();
        if (propFile.exists()) {
            FileReader reader = null;
            try {
                reader = new FileReader(propFile);
                prop.load(reader);
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(reader);
            }
        } else {
            return defValue;
        }
        // Returns defValue when the key is absent, including after a failed load that left prop
        // empty.
        return prop.getProperty(key, defValue);
    }

    private static File getPropFile() {
        return new File(Environment.getExternalStorageDirectory(), SYS_PROP_FILE_NAME);
    }

    public static void putProperty(Context context, String key, String value) {
        saveProperty(context, key, value, false);
    }
}
