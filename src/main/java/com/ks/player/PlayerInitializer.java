/*
 * Stores the application context in a static field, falling back to the given context when
 * getApplicationContext returns null; each call to init replaces it.
 */
package com.ks.player;

import android.content.Context;

/**
 * Keeps the application context the players' helpers work with.
 */
public class PlayerInitializer {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
