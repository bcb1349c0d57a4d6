/*
 * Router setup plus small helpers for Uri query lookup and URL encoding.
 */
package com.ks.base.router;

import android.app.Application;
import android.net.Uri;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syridor.common.AppBuildConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 路由工具类
 */
public class RouterUtils {

    /**
     * 初始化路由
     */
    public static void initRouter(Application application) {
        // Logging and debug mode are switched on before ARouter.init, the order ARouter requires;
        // RouteIndex.install also runs before init.
        if (AppBuildConfig.debug) {
            // 打印日志
            ARouter.openLog();
            // 开启调试模式
            ARouter.openDebug();
        }
        RouteIndex.install(application);
        ARouter.init(application);
    }

    /**
     * Returns null when the key is absent, as Uri does, and "" only when the lookup throws, as it
     * does for opaque URIs.
     */
    public static String getQueryParam(Uri uri, String key) {
        String value = "";
        try {
            value = uri.getQueryParameter(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Form-encodes with UTF-8, so a space becomes + and / becomes %2F; returns "" if UTF-8 is
     * reported unsupported.
     */
    public static String encodeUrl(String url) {
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

}
