/*
 * Gives every IBaseApplication step an empty body, so a module can extend this class and override
 * only the steps it needs; any step left alone does nothing when it is called.
 */
package com.ks.base.application;

import android.app.Application;

/**
 * IBaseApplication with empty steps, for modules that need only some of them.
 */
public class DefaultBaseApplication implements IBaseApplication {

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
    }

    @Override
    public void delayInit(Application application) {
    }

    @Override
    public void onTrimMemory(int level) {
    }
}
