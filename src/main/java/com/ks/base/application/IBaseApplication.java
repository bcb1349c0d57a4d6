/*
 * Declares the callbacks each module implements to take part in application start-up: create steps
 * for any process, the main process and other processes, the two privacy-dependent init steps, and
 * a memory-trim hook that receives a level.
 */
package com.ks.base.application;

import android.app.Application;

/**
 * A module's part of the application start. BaseApplication calls each module in turn.
 */
public interface IBaseApplication {

    void onCreate(Application application);

    void onCreateMainProcess(Application application);

    void onCreateOtherProcess(Application application);

    /**
     * Runs at start when the user has already agreed to the privacy terms.
     */
    void startInit(Application application);

    /**
     * Runs once the user agrees to the privacy terms during this start.
     */
    void delayInit(Application application);

    void onTrimMemory(int level);
}
