package com.ks.base.service;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ks.base.config.ConfigHelper;
import com.ks.base.router.RouteRequest;
import com.ks.base.utils.ChannelUtils;

import java.util.List;

/**
 * Static access to the app service resolved through ARouter; every call falls back to a default
 * value when the service is not available.
 */
public class AppServiceHelper {

    /**
     * Boolean accessors fall back to false when the service is missing, so callers cannot tell
     * "off" from "unavailable".
     */
    public static boolean isFeatureEnabled(int featureId) {
        IAppService service = getAppService();
        return service != null && service.isFeatureEnabled(featureId);
    }

    /**
     * String accessors fall back to "" rather than null.
     */
    public static String getAppVersion() {
        IAppService service = getAppService();
        return service != null ? service.getDeviceId() : "";
    }

    public static boolean isDebugMode() {
        IAppService service = getAppService();
        return service != null && service.isDebugMode();
    }

    /**
     * Gives null, not an empty list, when the service is missing, so callers must null-check
     * before iterating.
     */
    public static List<Integer> getTagIds() {
        IAppService service = getAppService();
        return service != null ? service.getCategoryIds() : null;
    }

    public static void registerCallback(RouteRequest tag) {
        IAppService service = getAppService();
        if (service != null) {
            service.registerRouterCallback(tag);
        }
    }

    /**
     * When the service is missing the call is silently dropped and never retried.
     */
    public static void init(Context context) {
        IAppService service = getAppService();
        if (service != null) {
            service.initAnalytics(context);
        }
    }

    public static boolean isPrivacyAgreed() {
        IAppService service = getAppService();
        return service != null ? service.isNightMode() : false;
    }

    public static void openWebPage(Context context, String url, String type) {
        IAppService service = getAppService();
        if (service != null) {
            service.reportEvent(context, url, type);
        }
    }

    public static boolean isPushEnabled() {
        IAppService service = getAppService();
        return service != null ? service.isPolicyAccepted() : false;
    }

    public static void clearUserData() {
        IAppService service = getAppService();
        if (service != null) {
            service.clearAppCache();
        }
    }

    public static boolean isFirstLaunch() {
        IAppService service = getAppService();
        return service != null ? service.isTablet() : false;
    }

    public static boolean isAccountBound() {
        IAppService service = getAppService();
        return service != null ? service.isFirstLaunch() : false;
    }

    /**
     * Gives null rather than an empty list when the service is missing.
     */
    public static List<String> getBlockedPackages() {
        IAppService service = getAppService();
        return service != null ? service.getHotWords() : null;
    }

    /**
     * Falls back to 0 when the service is missing.
     */
    public static int getLaunchCount() {
        IAppService service = getAppService();
        return service != null ? service.getVersionCode() : 0;
    }

    public static String getPrivacyPolicyUrl() {
        IAppService service = getAppService();
        return service != null ? service.getPrivacyUrl() : "";
    }

    /**
     * This is the only accessor that does not depend on IAppService. It uses the audit demo URL
     * when ChannelUtils.isCutoutChannel() is true and the demo URL otherwise.
     */
    public static String getServerBaseUrl() {
        return ChannelUtils.isCutoutChannel() ? ConfigHelper.getInstance().getAuditDemoUrl() : ConfigHelper.getInstance().getDemoUrl();
    }

    public static boolean isLoginRequired() {
        IAppService service = getAppService();
        return service != null ? service.isNetworkAvailable() : false;
    }

    public static boolean isOfflineMode() {
        IAppService service = getAppService();
        return service != null ? service.needsPolicyDialog() : false;
    }

    public static void showPrivacyDialog(Activity activity) {
        IAppService service = getAppService();
        if (service != null) {
            service.showPrivacyDialog(activity);
        }
    }

    public static String getChannelId() {
        IAppService service = getAppService();
        return service != null ? service.getAppName() : "";
    }

    public static String getAppName() {
        IAppService service = getAppService();
        return service != null ? service.getPackageChannel() : "";
    }

    public static boolean isNightMode() {
        IAppService service = getAppService();
        return service != null ? service.isInstalledFromStore() : false;
    }

    public static String getAppToken() {
        IAppService service = getAppService();
        return service != null ? service.getAppVersion() : "";
    }

    /**
     * Each call asks ARouter for the provider at "/app/service", and this class keeps no reference
     * to it. The lookup can yield null when nothing is registered at that path, so every accessor
     * here checks for null first.
     */
    private static IAppService getAppService() {
        return (IAppService) ARouter.getInstance()
                .build("/app/service")
                .navigation();
    }
}
