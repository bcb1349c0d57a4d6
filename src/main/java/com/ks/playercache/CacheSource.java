package com.ks.playercache;

/**
 * What the cache knows of one video: its URL, its length in bytes and its mime type.
 */
public class CacheSource {

    public final String url;
    public final long length;
    public final String mime;

    public CacheSource(String url, long length, String mime) {
        this.url = url;
        this.length = length;
        this.mime = mime;
    }
}
