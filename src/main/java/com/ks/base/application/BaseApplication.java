/*
 * Application that runs a fixed setup order in onCreate: holders, encrypted storage, logger,
 * router and launch hook first, then modules. Each module class in MODULES is loaded by reflection
 * and given its start calls in order. startInit runs only once the user has agreed to the privacy
 * terms. Later, dispatchDelayInit and onTrimMemory are forwarded to the same modules. An
 * ActivityTracker keeps activityStack in step with started and destroyed activities.
 */
package com.ks.base.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ks.base.fix.LaunchHookInstaller;
import com.ks.base.privacy.PrivacyDialogHelper;
import com.ks.base.router.RouterUtils;
import com.syridor.common.AppBuildConfig;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.VideoLogger;
import com.xs.top.seclib.EncryptUtil;

import java.util.ArrayList;
import java.util.List;

import app.cache.CacheUtil;
import device.identifier.DeviceIdHelper;

/**
 * The application: sets up the shared holders, storage, logger and router, keeps the stack of
 * open activities and runs each module's start steps.
 */
public class BaseApplication extends Application {

    /**
     * The modules' start steps, in the order they run. A module that is not in the build is
     * skipped.
     */
    private static final String[] MODULES = {
            "app.module.AppApplication",
            "com.ks.adconfig.AdSdkApplication",
            "com.ks.galberio.GalbeRioAppDelegate",
            "com.dorbeno.share.ShareAppInitializer",
    };

    /**
     * Null until onCreate runs.
     */
    private static BaseApplication instance;

    /**
     * Activities in the order they first started; an activity is added once and stays until it is
     * destroyed.
     */
    private final List<Activity> activityStack = new ArrayList<>();
    /**
     * Only the modules that loaded, kept in MODULES order.
     */
    private final List<IBaseApplication> modules = new ArrayList<>();

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that code running later in onCreate can reach getInstance.
        instance = this;
        ApplicationHolder.setApplication(this);
        // Storage is set up before the module loop so modules can read it from their first step.
        CacheUtil.init(this, getPackageName(), EncryptUtil.getCacheKey(this));
        VideoLogger.init(this, AppBuildConfig.debug);
        RouterUtils.initRouter(this);
        LaunchHookInstaller.install(this, msg -> VideoLogger.warn("launch crash message swallowed: %s", msg));
        registerActivityLifecycleCallbacks(new ActivityTracker());
        for (String name : MODULES) {
            try {
                // Needs a public no-argument constructor. A class that is not an IBaseApplication
                // fails the cast, lands in the generic catch and is skipped.
                modules.add((IBaseApplication) Class.forName(name).newInstance());
            } catch (ClassNotFoundException e) {
                VideoLogger.warn("module not in the build: " + name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Processes declared with android:process carry a different name, so modules get
        // onCreateOtherProcess there.
        boolean mainProcess = TextUtils.equals(getPackageName(), getProcessName());
        // Read once; when it is false, startInit is skipped for every module in this launch.
        boolean agreed = PrivacyDialogHelper.isPrivacyAgreed();
        for (IBaseApplication module : modules) {
            // Each module finishes all its calls before the next module begins.
            module.onCreate(this);
            if (mainProcess) {
                module.onCreateMainProcess(this);
            } else {
                module.onCreateOtherProcess(this);
            }
            if (agreed) {
                module.startInit(this);
            }
        }
    }

    /**
     * Runs the start steps that wait for the user's agreement to the privacy terms.
     */
    public void dispatchDelayInit() {
        // Runs on every loaded module in MODULES order.
        for (IBaseApplication module : modules) {
            module.delayInit(this);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        for (IBaseApplication module : modules) {
            module.onTrimMemory(level);
        }
    }

    /**
     * Reads the device's advertising id, where the device offers one, and keeps it for the
     * request headers.
     */
    public static void initOaidSdk(Context context) {
        String oaid = DeviceIdHelper.getInstance(context.getApplicationContext()).getOaid();
        if (!TextUtils.isEmpty(oaid)) {
            CacheUtil.putStringValue("app_oaId_value", oaid);
        }
    }

    public List<Activity> getActivityStack() {
        // Returns the live list, so changes made by a caller affect tracking.
        return activityStack;
    }

    @Nullable
    public Activity getLastActivity() {
        // An activity brought to the front again keeps its old position, so this is the latest
        // newly started activity that is still alive, which may not be the visible one.
        return activityStack.isEmpty() ? null : activityStack.get(activityStack.size() - 1);
    }

    private class ActivityTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            activityStack.remove(activity);
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            // A trampoline that finishes in onCreate (SchemeFilterActivity) is never on the stack.
            if (!activityStack.contains(activity)) {
                // The contains check stops a restarted activity from being added twice.
                activityStack.add(activity);
            }
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }
    }
}
