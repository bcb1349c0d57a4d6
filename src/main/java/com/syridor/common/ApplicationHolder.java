/*
 * Holds the process-wide Application in a static field so that code without a Context can reach
 * it, and checks whether a Context is still usable. setApplication must run before getApplication.
 * In debug builds, a null application fails fast on either call; otherwise null is returned.
 */
package com.syridor.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public class ApplicationHolder {
    public static Application application;

    /**
     * 获取当前 application
     */
    public static Application getApplication() {
        if (application == null && AppBuildConfig.debug) {
            throw new RuntimeException("You should call init first");
        }
        return application;
    }

    public static Context getContext() {
        return getApplication();
    }

    public static Context getAppContext() {
        return getApplication();
    }

    /**
     * 判断 Context 是否为未销毁的 Activity
     */
    public static boolean isActivityAlive(Context context) {
        // Only an Activity can count as alive; any other Context, null included, gives false.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isDestroyed() && !activity.isFinishing();
        }
        return false;
    }

    /**
     * 判断 Context 是否有效
     */
    public static boolean isContextValid(Context context) {
        if (context == null) {
            return false;
        }
        // Unlike isActivityAlive, a non-Activity Context such as the Application counts as valid.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isDestroyed() && !activity.isFinishing();
        } else {
            return true;
        }
    }

    public static void setApplication(Application application) {
        if (application == null && AppBuildConfig.debug) {
            throw new RuntimeException("Application is null");
        }
        ApplicationHolder.application = application;
    }
}
