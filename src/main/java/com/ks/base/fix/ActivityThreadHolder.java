/*
 * Lazily finds the process's ActivityThread object by reflection and caches it in a static field
 * using double-checked locking.
 */
package com.ks.base.fix;

import android.app.Application;

import com.ks.base.utils.ReflectionHelper;

public class ActivityThreadHolder {

    /**
     * Volatile, so a thread that sees non-null at the unlocked first check also sees the fully
     * published reference.
     */
    private static volatile Object activityThread;

    public static Object getActivityThread(Application context) {
        if (activityThread == null) {
            synchronized (ActivityThreadHolder.class) {
                if (activityThread == null) {
                    //1.通过ActivityThread的静态方法currentActivityThread
                    try {
                        // Any reflection failure is swallowed and the field stays null, so a later
                        // call tries the lookup again.
                        activityThread = ReflectionHelper.getMethod(Class.forName("android.app.ActivityThread"), "currentActivityThread").invoke(null);
                        if (activityThread == null) {
                            //2.通过Application的mLoadedApk成员，进一步取mActivityThread成员
                            activityThread = ReflectionHelper.on(ReflectionHelper.on(context).field("mLoadedApk").get()).field("mActivityThread").get();
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
        return activityThread;
    }
}
