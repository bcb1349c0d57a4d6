/*
 * Splash options with a size given by the caller, a 10-minute validity window and enabled set to
 * false by default.
 */
package com.syridor.inside.api.options;

public class SplashOptions extends AdOptions {
    public static int ORIENTATION_PORTRAIT = 1;
    public static int ORIENTATION_LANDSCAPE = 2;
    public boolean enabled = false;

    public SplashOptions(int source, String slotId, int width, int height) {
        super(source, slotId);
        this.height = height;
        this.width = width;
    }
}
