/*
 * A SourceStorage that keeps nothing: put and release do nothing, and get always returns null, so
 * every lookup misses.
 */
package com.ks.playercache.sourcestorage;

import com.ks.playercache.CacheSource;

public class EmptySourceStorage implements SourceStorage {

    @Override
    public void put(String url, CacheSource value) {

    }

    @Override
    public CacheSource get(String url) {
        return null;
    }

    @Override
    public void release() {

    }
}
