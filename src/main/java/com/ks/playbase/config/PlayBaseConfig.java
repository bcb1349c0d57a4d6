/*
 * Process-wide static flags, false until set; BaseReceiver reads isLogEnabled for each playback
 * event it sends.
 */
package com.ks.playbase.config;

/**
 * Player-wide switches set at start (PlayerBootstrap).
 */
public class PlayBaseConfig {

    /**
     * When true, BaseReceiver logs each playback event code through VideoLogger.
     */
    private static boolean logEnabled;
    private static boolean softDecoding;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    public static void setSoftDecoding(boolean enabled) {
        softDecoding = enabled;
    }
}
