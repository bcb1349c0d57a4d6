/*
 * Shares one Gson instance app-wide; the nested holder class creates it on the first getGson call,
 * with thread safety from class initialization.
 */
package com.ks.base.utils;

import com.google.gson.Gson;

/**
 * Gson单例工具类
 * <p>
 * 注意：
 * <ol>
 * <li>所有原有类的field请不要使用transient或者static修饰符进行修饰，否则无法被gson解析</li>
 * </ol>
 *
 */
public class GsonUtils {

    private GsonUtils() {
    }

    private static class GsonHolder {
        private static Gson gson = new Gson();
    }

    public static Gson getGson() {
        return GsonHolder.gson;
    }


}
