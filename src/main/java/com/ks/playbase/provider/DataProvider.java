package com.ks.playbase.provider;

/**
 * Named by the PlayerControl interface only; no player in the app takes one.
 */
public interface DataProvider {
}
