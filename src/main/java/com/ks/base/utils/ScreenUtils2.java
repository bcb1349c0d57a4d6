/*
 * Reads screen size and density from the default display, using either a caller's Context or the
 * application from ApplicationHolder. readScreenWidth and readScreenHeight try Display.getSize
 * first. They fall back to the resources' DisplayMetrics when that step yields zero or throws. The
 * dp conversions use the density from the default display's metrics.
 */
package com.ks.base.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.syridor.common.ApplicationHolder;

public class ScreenUtils2 {
    private final static String TAG = "t5ba";
    private static Boolean statusBarCache = false;


    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        int statusBarHeight = 0;
        Resources resources = context.getResources();
        if (resources != null) {
            try {
                // An unknown resource name gives id 0, getDimensionPixelSize then throws
                // NotFoundException, and the method returns 0.
                statusBarHeight = resources.getDimensionPixelSize(
                        resources.getIdentifier("status_bar_height", "dimen", "android"));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    public static int getScreenWidthDp() {
        WindowManager wm = (WindowManager) ApplicationHolder.getApplication()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Divides pixels by density and truncates the result: 1080 px at density 2.75 gives 392
        // dp.
        return (int) (dm.widthPixels / dm.density);
    }

    public static int readScreenWidth(Context context) {
        int width = 0;
        try {
            final WindowManager manager = ((WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE));
            if (manager != null) {
                final Display display = manager.getDefaultDisplay();
                if (display != null) {
                    final Point size = new Point();
                    display.getSize(size);
                    width = size.x;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A zero width, whether from a missing WindowManager or Display or from the caught
        // exception, falls back to the resources' metrics. A null context fails here, outside the
        // try block.
        if (width == 0) {
            width = context.getResources().getDisplayMetrics().widthPixels;
        }
        return width;
    }

    public static int dpToPx(int dp) {
        WindowManager wm = (WindowManager) ApplicationHolder.getApplication()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Truncates toward zero: 3 dp at density 2.75 is 8.25, which becomes 8 px.
        return (int) (dp * dm.density);
    }

    public static int getScreenHeightPx() {
        WindowManager wm = (WindowManager) ApplicationHolder.getApplication()
                .getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            final Display display = wm.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            // Unlike readScreenHeight, there is no getSize attempt and no fallback; the result is
            // heightPixels clamped at zero.
            return Math.max(dm.heightPixels, 0);
        }
        return 0;
    }

    public static int readScreenHeight(Context context) {
        int height = 0;
        try {
            final WindowManager manager = ((WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE));
            if (manager != null) {
                final Display display = manager.getDefaultDisplay();
                if (display != null) {
                    final Point size = new Point();
                    display.getSize(size);
                    height = size.y;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Applies the same zero fallback as readScreenWidth, here to the height.
        if (height == 0) {
            height = context.getResources().getDisplayMetrics().heightPixels;
        }
        return height;
    }

    public static int getScreenWidth() {
        return readScreenWidth(ApplicationHolder.getApplication());
    }

    public static int getScreenHeight() {
        return readScreenHeight(ApplicationHolder.getApplication());
    }
}
