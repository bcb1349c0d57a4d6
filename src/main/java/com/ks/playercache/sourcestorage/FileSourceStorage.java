package com.ks.playercache.sourcestorage;

import android.content.Context;
import android.content.SharedPreferences;

import com.ks.playercache.CacheSource;

/**
 * Keeps the cached sources' length and mime type in a preferences file, so they outlive the
 * process like the cached files do.
 */
public class FileSourceStorage implements SourceStorage {

    private final SharedPreferences preferences;

    public FileSourceStorage(Context context) {
        preferences = context.getSharedPreferences("video_cache_sources", Context.MODE_PRIVATE);
    }

    @Override
    public void put(String url, CacheSource value) {
        preferences.edit().putString(url, value.length + "|" + value.mime).apply();
    }

    @Override
    public CacheSource get(String url) {
        String value = preferences.getString(url, null);
        if (value == null) {
            return null;
        }
        int split = value.indexOf('|');
        return new CacheSource(url, Long.parseLong(value.substring(0, split)), value.substring(split + 1));
    }

    @Override
    public void release() {
    }
}
