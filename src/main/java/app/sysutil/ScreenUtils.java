/*
 * Measures the screen in pixels. statusBarHeight reads the platform's status_bar_height dimension
 * and gives 0 when it cannot. screenHeight and screenWidth first take the default display's size
 * from WindowManager. When that yields 0, because of an exception or a missing manager or display,
 * they fall back to the resources' DisplayMetrics.
 */
package app.sysutil;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {

    /**
     * 获取状态栏高度
     */
    public static int statusBarHeight(Context context){
        if (context == null) return 0;
        Resources resources = context.getResources();
        int height = 0;
        if (resources != null) {
            try {
                // getIdentifier returns 0 when the system has no such dimension, and
                // getDimensionPixelSize then throws NotFoundException; the catch below leaves the
                // height at 0.
                int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
                height = resources.getDimensionPixelSize(resourceId);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
        return height;
    }

    /**
     * 屏幕高度
     */
    public static int screenHeight(Context context){
        int screenHeight = 0;
        try {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                Display display = wm.getDefaultDisplay();
                if (display != null) {
                    Point point = new Point();
                    // Display.getSize reports the area available to the app, which can leave out
                    // system decorations, so it may be smaller than the physical panel.
                    display.getSize(point);
                    screenHeight = point.y;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Zero means the WindowManager path gave nothing, so DisplayMetrics heightPixels is used
        // as the second source.
        if (screenHeight == 0) {
            DisplayMetrics displaysMetrics = context.getResources().getDisplayMetrics();
            screenHeight = displaysMetrics.heightPixels;
        }
        return screenHeight;
    }

    /**
     * 屏幕宽度
     */
    public static int screenWidth(Context context){
        int screenWidth = 0;
        try {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                Display display = wm.getDefaultDisplay();
                if (display != null) {
                    Point point = new Point();
                    display.getSize(point);
                    screenWidth = point.x;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Same fallback as screenHeight, using widthPixels.
        if (screenWidth == 0) {
            DisplayMetrics displaysMetrics = context.getResources().getDisplayMetrics();
            screenWidth = displaysMetrics.widthPixels;
        }
        return screenWidth;

    }

}
