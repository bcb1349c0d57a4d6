/*
 * Application subclass that, at process start, saves itself as a static instance and context and
 * caches the screen size in pixels.
 */
package com.melvitor.androidcustomcamera.base;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

public class NouseBbxApplication extends Application {

    public static boolean enabled = true;
    public static int screenHeight;
    public static int screenWidth;
    public static NouseBbxApplication instance;
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;

        // The size is read once in onCreate, so it reflects the orientation at startup.
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        instance = this;
    }

    /**
     * Returns null until onCreate has run.
     */
    public static NouseBbxApplication getInstance(){
        return instance;
    }

    public static Context getContext(){
        return appContext;
    }
}
