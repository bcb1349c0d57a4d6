package com.syridor.common;

/**
 * Public mutable fields. Until assigned they keep these defaults, so debug is false while
 * buildType reads "debug".
 */
public class AppBuildConfig {
    /**
     * 渠道名称
     */
    public static String channel = "";

    /**
     * 渠道构建号
     */
    public static String buildNumber = "0";
    /**
     * 版本号 - code
     */
    public static int versionCode;

    /**
     * 构建类型 - Debug Release
     */
    public static String buildType = "debug";

    /**
     * AppId
     */
    public static String applicationId = "com.syridor.videoclip";

    /**
     * 版本号 - name
     */
    public static String versionName = "";

    /**
     * 构建类型 - 是否是 debug 模式
     */
    public static boolean debug = false;

    public static boolean debugLogEnabled = true;
}
