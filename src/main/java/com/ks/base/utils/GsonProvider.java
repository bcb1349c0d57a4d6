/*
 * Hands out one lazily created Gson instance, built when GsonHolder first loads.
 */
package com.ks.base.utils;

import com.google.gson.Gson;

public class GsonProvider {
    private GsonProvider() {
    }

    private static class GsonHolder {
        private static Gson gson = new Gson();
    }

    public static Gson getGson() {
        return GsonHolder.gson;
    }
}
