/*
 * Plugs ad setup into the base application's start-up hooks. The main-process hook registers the
 * hot launch helper. startInit and delayInit each turn on logging, point the file logger at a
 * cache directory and fetch the ad config, initialising the ad SDK only when the fetch reports a
 * valid config.
 */
package com.ks.adconfig;

import android.app.Application;

import com.ks.base.application.DefaultBaseApplication;
import com.ks.base.utils.FileLogger;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.VideoLogger;
import com.syridor.inside.utils.AppLogger;

import java.io.File;

public class AdSdkApplication extends DefaultBaseApplication {
    @Override
    public void onCreateMainProcess(Application application) {
        super.onCreateMainProcess(application);
        // Registers with the application from ApplicationHolder rather than the parameter passed
        // in.
        HotLaunchHelper.getInstance().register(ApplicationHolder.getApplication());
    }

    @Override
    public void startInit(final Application application) {
        super.startInit(application);
        VideoLogger.setLogEnabled(true);
        AppLogger.setDebugEnabled(true);
        // getExternalCacheDir returns null when shared storage is unavailable, so the internal
        // cache directory is used instead.
        File cacheDir = application.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = application.getCacheDir();
        }
        String fileLogger = cacheDir.getAbsolutePath() + File.separatorChar + "tpLogger";
        FileLogger.setLogDirectory(fileLogger);
        // onSuccess fires only for a valid config; if the config is invalid or every retry fails,
        // the SDK stays uninitialised and only a log line is written.
        AdConfigManager.getInstance().fetchConfig(new AdConfigManager.InitCallback() {
            @Override
            public void onSuccess() {
                AppLogger.object("广告sdk立即初始化");
                AdSdkInitializer.initAdSdk();
            }

            @Override
            public void onFailure() {
                AppLogger.object("广告sdk未进行初始化");
            }
        });
    }

    @Override
    public void delayInit(final Application application) {
        super.delayInit(application);
        VideoLogger.setLogEnabled(true);
        AppLogger.setDebugEnabled(true);
        File cacheDir = application.getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = application.getCacheDir();
        }
        String fileLogger = cacheDir.getAbsolutePath() + File.separatorChar + "tpLogger";
        FileLogger.setLogDirectory(fileLogger);
        // Same flow as startInit, so each of the two hooks that runs starts its own config fetch.
        AdConfigManager.getInstance().fetchConfig(new AdConfigManager.InitCallback() {
            @Override
            public void onSuccess() {
                AppLogger.object("广告sdk立即初始化");
                AdSdkInitializer.initAdSdk();
            }

            @Override
            public void onFailure() {
                AppLogger.object("广告sdk未进行初始化");
            }
        });
    }
}
