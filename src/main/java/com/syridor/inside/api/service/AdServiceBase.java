/*
 * Alternative service base that holds lifecycle flags, all false at construction, plus the app
 * name, id and context. Unlike AdService, it stores the context as given rather than its
 * application context.
 */
package com.syridor.inside.api.service;

import android.content.Context;

import org.jetbrains.annotations.NotNull;

public abstract class AdServiceBase {
    protected boolean initialized;
    protected boolean started;
    protected boolean paused;
    protected boolean released;
    protected String appName;
    protected String appId;
    protected Context context;

    protected AdServiceBase(@NotNull  Context application, String appName, @NotNull String appId) {
        this.initialized = false;
        this.started = false;
        this.paused = false;
        this.released = false;
        this.context = application;
        this.appId = appId;
        this.appName = appName;
    }

    protected abstract void init();
}
