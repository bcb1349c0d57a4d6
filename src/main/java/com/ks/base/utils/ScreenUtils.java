/*
 * Measures the screen in pixels. Status bar height comes from the system dimension resource.
 * Usable width and height come from the default display, with DisplayMetrics as a fallback. The
 * full physical height includes the system bars. The no-argument overloads pass the application
 * context from ApplicationHolder.
 */
package com.ks.base.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.syridor.common.ApplicationHolder;

public class ScreenUtils {

    private static final String TAG = "MC9p";
    private static Boolean sFlag;

    static {
        sFlag = false;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;

        if (context == null) {
            return result;
        }

        Resources resources = context.getResources();
        if (resources != null) {
            try {
                // getIdentifier returns 0 when the platform has no such dimension;
                // getDimensionPixelSize then throws NotFoundException, which leaves the result at
                // 0.
                int mResourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
                result = resources.getDimensionPixelSize(mResourceId);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static int getScreenWidth(Context context) {
        int screenWidth = 0;
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                Display display = wm.getDefaultDisplay();
                if (display != null) {
                    Point point = new Point();
                    // Display.getSize reports the area available to apps, which can leave out
                    // decoration such as the navigation bar. A 0 from it, or any exception, falls
                    // back to DisplayMetrics.widthPixels.
                    display.getSize(point);
                    screenWidth = point.x;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (screenWidth == 0) {
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        }
        return screenWidth;
    }

    public static int getScreenHeight(Context context) {
        int height = 0;
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                Display display = wm.getDefaultDisplay();
                if (display != null) {
                    Point point = new Point();
                    // Same measurement and fallback as getScreenWidth, for the y axis.
                    display.getSize(point);
                    height = point.y;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (height == 0) {
            height = context.getResources().getDisplayMetrics().heightPixels;
        }
        return height;
    }

    public static int getFullScreenHeight() {
        WindowManager wm = (WindowManager) ApplicationHolder.getApplication().getSystemService(Context.WINDOW_SERVICE);
        int height = 0;
        if (wm != null) {
            Display defaultDisplay = wm.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            // getRealMetrics includes the status and navigation bars, so this can exceed
            // getScreenHeight. 0 comes back when no WindowManager exists.
            defaultDisplay.getRealMetrics(dm);
            height = Math.max(dm.heightPixels, 0);
        }
        return height;
    }

    public static int getScreenHeight() {
        return getScreenHeight(ApplicationHolder.getApplication());
    }

    public static int getScreenWidth() {
        return getScreenWidth(ApplicationHolder.getApplication());
    }
}
