/*
 * Locates the app's data directories and checks whether shared external storage can be used.
 * isExternalStorageReady requires a non-null context, a mounted storage state and both read and
 * write storage permissions, with the permission check handled by PermissionUtils2.
 * getSharedPrefsFile builds its path from getDataDirectory.
 */
package com.ks.base.utils;

import android.Manifest;
import android.content.Context;
import android.os.Environment;

import androidx.annotation.Nullable;

import java.io.File;

public class StorageUtils {
    public static boolean isExternalStorageReady(Context context) {
        if (context == null) {
            return false;
        }
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        if (!hasStoragePermissions(context)) {
            return false;
        }
        return true;
    }

    @Nullable
    public static File getSharedPrefsFile(Context context, String prefsName) {
        File dataDir = getDataDirectory(context);
        if (dataDir == null || !dataDir.exists()) {
            return null;
        }
        // The returned file is not checked for existence. For prefsName "settings" it points at
        // shared_prefs/settings.xml inside the data directory.
        return new File(dataDir, "/shared_prefs/" + prefsName + ".xml");
    }

    @Nullable
    public static File getDataDirectory(Context context) {
        if (context == null) {
            return null;
        }
        // When SystemUtils.useDataDirPath is set, Context.getDataDir supplies the directory.
        // Otherwise the parent of the internal cache directory is used, or null if that cache
        // directory is missing.
        if (SystemUtils.useDataDirPath) {
            return context.getDataDir();
        }
        final File cacheDir = context.getCacheDir();
        if (cacheDir == null || !cacheDir.exists()) {
            return null;
        }
        return cacheDir.getParentFile();
    }

    @Nullable
    public static File getExternalCacheParent(Context context) {
        if (context == null) {
            return null;
        }
        final File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null || !cacheDir.exists()) {
            return null;
        }
        return cacheDir.getParentFile();
    }

    public static boolean hasStoragePermissions(Context context) {
        if (context == null) {
            return false;
        }
        return PermissionUtils2.checkPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
