/*
 * Application entry class that copies fixed build values into the shared AppBuildConfig fields
 * before the base application's own startup runs.
 */
package com.ks.dakacam;

import android.content.Context;

import com.ks.base.application.BaseApplication;
import com.syridor.common.AppBuildConfig;

import org.jetbrains.annotations.NotNull;

public class ShellApplication extends BaseApplication {

    private void applyBuildInfo() {
        AppBuildConfig.debug = false;
        AppBuildConfig.applicationId = "com.dorbeno.bbx";
        AppBuildConfig.buildType = "release";
        AppBuildConfig.versionName = "cutout_oppo";
        AppBuildConfig.versionCode = 10419;
        AppBuildConfig.buildNumber = "1.4.19";
        AppBuildConfig.debugLogEnabled = true;
        AppBuildConfig.channel = "2024_1203_1235";
    }

    @Override
    public void onCreate() {
        // This runs before super.onCreate, so base-class startup code that reads AppBuildConfig
        // already sees these values rather than whatever the fields held before.
        applyBuildInfo();
        super.onCreate();
    }

    @Override
    protected void attachBaseContext(@NotNull Context context) {
        super.attachBaseContext(context);
    }
}
