package com.ks.playercache;

/**
 * Tells VideoCacheManager which videos to fetch ahead of the one playing.
 */
public interface PreloadStrategy {

    /** The video after this one, or null when there is none to preload. */
    String getNextUrl(String url);

    /** The list position of this video. */
    long getPosition(String url);

    /** How many videos ahead to preload. */
    int getPreloadCount();
}
