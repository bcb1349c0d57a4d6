/*
 * Puts a LaunchCallback into the ActivityThread's mH handler by reflection, keeping the previous
 * callback to forward to; any failure is caught and printed.
 */
package com.ks.base.fix;

import android.app.Application;

import com.ks.base.utils.ReflectionHelper;

/**
 * @describe 用LaunchCallback替换ActivityThread中mH的mCallback，原mCallback交给LaunchCallback继续处理
 */
public class LaunchHookInstaller {

    public static void install(Application application, LaunchCallback.LaunchListener launchListener) {
        try {
            // Returns quietly when the thread object cannot be found, leaving launches untouched.
            Object activityThread = ActivityThreadHolder.getActivityThread(application);
            if (activityThread == null) {
                return;
            }
            Object mH = ReflectionHelper.on(activityThread).field("mH").get();
            if (mH != null) {
                LaunchCallback launchCallback = new LaunchCallback();
                // ActivityThread H mCallback
                launchCallback.setOriginalCallback(ReflectionHelper.on(mH).field("mCallback").get());
                launchCallback.setLaunchListener(launchListener);
                ReflectionHelper.on(mH).set("mCallback", launchCallback);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
