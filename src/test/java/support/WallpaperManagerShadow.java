/*
 * Takes effect only in cases that list it as a Robolectric shadow. Both fields are static, shared
 * by every WallpaperManager and never reset here, so a case that sets active or reads clears
 * should set them itself.
 */
package support;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's own WallpaperManager shadow needs API 36 classes and fails on SDK 35; this one
 * answers the active live wallpaper (none unless a test sets it) and counts clear() calls.
 */
@Implements(WallpaperManager.class)
public class WallpaperManagerShadow {
    public static WallpaperInfo active;
    public static int clears;

    @Implementation
    protected WallpaperInfo getWallpaperInfo() {
        return active;
    }

    @Implementation
    protected void clear() {
        // clear() only counts; active keeps whatever value it had.
        clears++;
    }
}
