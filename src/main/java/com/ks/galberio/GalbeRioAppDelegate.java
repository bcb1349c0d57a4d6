/*
 * Module hook plugged into the base application's lifecycle. Its one effect reaching outside the
 * class is setting up the player in onCreate; the other callbacks only adjust a static counter or
 * do nothing.
 */
package com.ks.galberio;

import android.app.Application;

import com.ks.base.application.IBaseApplication;
import com.ks.player.PlayerBootstrap;

public class GalbeRioAppDelegate implements IBaseApplication {

    private static int initCount = 1;

    @Override
    public void startInit(Application application) {
        ++initCount;
    }

    @Override
    public void delayInit(Application application) {
        ++initCount;
    }

    @Override
    public void onCreate(Application application) {
        // The player receives the Application itself, not an activity context.
        PlayerBootstrap.setUp(application);
    }

    @Override
    public void onCreateMainProcess(Application application) {
        ++initCount;
    }

    @Override
    public void onCreateOtherProcess(Application application) {
        if (initCount == -1) {
            --initCount;
        }
    }

    @Override
    public void onTrimMemory(int level) {

    }
}
