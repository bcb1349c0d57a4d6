/*
 * Plugs the share module into the host's application lifecycle through IBaseApplication. Only
 * startInit and delayInit do work, and both call init on the ShareSdkManager singleton; the
 * process-creation and memory-trim hooks are left empty.
 */
package com.dorbeno.share;

import wechat.ShareSdkManager;

import android.app.Application;

import com.ks.base.application.IBaseApplication;

public class ShareAppInitializer implements IBaseApplication {
    @Override
    public void onCreate(Application application) {

    }

    @Override
    public void onCreateMainProcess(Application application) {

    }

    @Override
    public void onCreateOtherProcess(Application application) {

    }

    @Override
    public void startInit(Application application) {
        //初始化分享sdk
        ShareSdkManager.getInstance().init();

    }

    @Override
    public void delayInit(Application application) {
        ShareSdkManager.getInstance().init();
    }

    @Override
    public void onTrimMemory(int level) {

    }
}
