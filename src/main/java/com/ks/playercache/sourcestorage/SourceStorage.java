/*
 * Stores and looks up CacheSource values keyed by URL; release frees the storage.
 */
package com.ks.playercache.sourcestorage;

import com.ks.playercache.CacheSource;

public interface SourceStorage {

    void put(String url, CacheSource value);

    CacheSource get(String url);

    void release();
}
