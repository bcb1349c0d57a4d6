/*
 * Forwards app-level queries and actions to whatever is registered at the ARouter path
 * "/app/service", so callers in this module need only IAppService. Each call looks the service up
 * again through getAppService. When the service is missing, booleans become false, strings "",
 * numbers 0 and lists null, and void calls do nothing. getServerBaseUrl is the exception: it never
 * asks the service and picks between two ConfigHelper URLs by channel.
 */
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

    public static boolean requiresCertification(int videoFrom) {
        IAppService service = getAppService();
        // Short-circuit `&&` gives false without touching the service when it is absent, so
        // certification is treated as not required.
        return service != null && service.requiresCertification(videoFrom);
    }

    public static String getWechat() {
        IAppService service = getAppService();
        return service != null ? service.getWechat() : "";
    }

    public static boolean isDebugMode() {
        IAppService service = getAppService();
        return service != null && service.isDebugMode();
    }

    public static List<Integer> getSafeCheckArray() {
        IAppService service = getAppService();
        // Null rather than an empty list when the service is missing, so callers must null-check
        // before iterating.
        return service != null ? service.getSafeCheckArray() : null;
    }

    public static void route(RouteRequest tag) {
        IAppService service = getAppService();
        if (service != null) {
            service.route(tag);
        }
    }

    public static void restartApp(Context context) {
        IAppService service = getAppService();
        if (service != null) {
            service.restartApp(context);
        }
    }

    public static boolean isSkipGuide() {
        IAppService service = getAppService();
        return service != null ? service.isSkipGuide() : false;
    }

    public static void openWebPage(Context context, String title, String url) {
        IAppService service = getAppService();
        if (service != null) {
            service.openWebPage(context, title, url);
        }
    }

    public static boolean isNewCashier() {
        IAppService service = getAppService();
        return service != null ? service.isNewCashier() : false;
    }

    public static void requestConfig() {
        IAppService service = getAppService();
        if (service != null) {
            service.requestConfig();
        }
    }

    public static boolean isForceLogin() {
        IAppService service = getAppService();
        return service != null ? service.isForceLogin() : false;
    }

    public static boolean isShowAlbum() {
        IAppService service = getAppService();
        return service != null ? service.isShowAlbum() : false;
    }

    public static List<String> getPlatformIcons() {
        IAppService service = getAppService();
        return service != null ? service.getPlatformIcons() : null;
    }

    public static int getResolution() {
        IAppService service = getAppService();
        // Zero is the fallback, so callers cannot tell a missing service from a service that
        // reports 0.
        return service != null ? service.getResolution() : 0;
    }

    public static String getPrivacyPolicyUrl() {
        IAppService service = getAppService();
        // Delegates to the service's getPrivacyUrl, despite the different wrapper name.
        return service != null ? service.getPrivacyUrl() : "";
    }

    public static String getServerBaseUrl() {
        // Reads ConfigHelper directly: the audit demo URL on the cutout channel, otherwise the
        // demo URL. Unlike getDemoUrl below, which asks the service, this returns a value even
        // when no service is registered.
        return ChannelUtils.isCutoutChannel() ? ConfigHelper.getInstance().getAuditDemoUrl() : ConfigHelper.getInstance().getDemoUrl();
    }

    public static boolean isMainActivityOnTop() {
        IAppService service = getAppService();
        return service != null ? service.isMainActivityOnTop() : false;
    }

    public static boolean isCertPassed() {
        IAppService service = getAppService();
        return service != null ? service.isCertPassed() : false;
    }

    public static void showHotAd(Activity activity) {
        IAppService service = getAppService();
        if (service != null) {
            service.showHotAd(activity);
        }
    }

    public static String getAgreementUrl() {
        IAppService service = getAppService();
        return service != null ? service.getAgreementUrl() : "";
    }

    public static String getCashierUrl() {
        IAppService service = getAppService();
        return service != null ? service.getCashierUrl() : "";
    }

    public static boolean isSupportLocal() {
        IAppService service = getAppService();
        return service != null ? service.isSupportLocal() : false;
    }

    public static String getDemoUrl() {
        IAppService service = getAppService();
        // Comes from the service, so it can differ from the ConfigHelper value that
        // getServerBaseUrl returns.
        return service != null ? service.getDemoUrl() : "";
    }

    /**
     * Builds and navigates the "/app/service" route on every call, with no caching here. The cast
     * assumes the registered target implements IAppService. The null checks in every caller cover
     * navigation yielding no service.
     */
    private static IAppService getAppService() {
        return (IAppService) ARouter.getInstance()
                .build("/app/service")
                .navigation();
    }
}
