/*
 * Holds a single process-wide flag that stays false until something assigns it.
 */
package config;

/**
 * Debug switch of the ad layer, set by AdManager.setDebugMode.
 */
public class SdkConfig2 {
    public static boolean debug;
}
