package com.dorbeno.share;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * FileProvider keeps the folders of each authority in a static cache, while every Robolectric test
 * has its own data folder: tests that share files through it forget the cached folders first.
 */
final class FileRoots {

    private FileRoots() {
    }

    static void forget() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
