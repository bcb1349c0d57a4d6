/*
 * Wraps the login provider registered at "/login/service" in static methods, resolving it through
 * ARouter in each call. When no provider is found, boolean checks give false, string getters give
 * an empty string and actions are skipped, so the app reads as not logged in. getDisplayName,
 * toLogin and isSafeModeEnabled are built from other methods of this class rather than from the
 * service directly.
 */
package com.ks.base.service;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ks.base.common.BaseUserInfo;
import com.ks.base.http.ApiSubscriber;
import com.ks.base.views.dialog.DialogCallback;

/**
 * 登录服务路由工具类
 * 提供统一的登录服务调用入口
 */
public class LoginRouter {
    
    /**
     * 检查账号是否异常
     * @return 是否异常
     */
    public static boolean isAccountAbnormal() {
        // isSafeModeEnabled reuses this result, so changing the fallback here changes it too.
        ILoginService service = getLoginService();
        // A missing login service reads as a normal account.
        return service != null && service.isAccountAbnormal();
    }

    /**
     * With no login service the error code is dropped silently; nothing is logged or rethrown.
     */
    public static void handleErrorCode(int code) {
        ILoginService service = getLoginService();
        if (service != null) {
            service.handleErrorCode(code);
        }
    }

    public static boolean isMarketTester() {
        ILoginService service = getLoginService();
        return service != null && service.isMarketTester();
    }
    
    
    /**
     * 获取用户名称
     */
    public static String getUserName() {
        ILoginService service = getLoginService();
        // Falls back to an empty string rather than null, but a present service may still return
        // null, so callers cannot count on a non-null value.
        return service != null ? service.getUserName() : "";
    }
    
    public static String getUserCode() {
        ILoginService service = getLoginService();
        // getDisplayName reads this value, and its own null check is there because the service's
        // return is passed through unchanged.
        return service != null ? service.getUserCode() : "";
    }

    /**
     * The WeChat code is forwarded as is, null and empty included; with no service the login
     * result is lost.
     */
    public static void postWxLoginResult(String code) {
        ILoginService service = getLoginService();
        if (service != null) {
            service.postWxLoginResult(code);
        }
    }

    public static boolean isGuest() {
        ILoginService service = getLoginService();
        // A missing service reads as neither guest nor logged in.
        return service != null && service.isGuest();
    }
    
    
    /**
     * 检查手机号是否已绑定
     * @return 是否已绑定
     */
    public static boolean isPhoneBound() {
        ILoginService service = getLoginService();
        // A missing service reads as not bound.
        return service != null && service.isPhoneBound();
    }
    
    /**
     * 刷新Token
     */
    public static void refreshToken() {
        ILoginService service = getLoginService();
        if (service != null) {
            // No result or callback comes back, so a caller cannot tell whether a refresh
            // happened.
            service.refreshToken();
        }
    }
    
    /**
     * 保存用户信息
     * @param userInfo 用户信息对象
     */
    public static void saveUserInfo(BaseUserInfo userInfo) {
        ILoginService service = getLoginService();
        if (service != null) {
            service.saveUserInfo(userInfo);
        }
    }
    
    /**
     * 注销账号
     * @param callback 回调接口
     */
    public static void cancelAccount(ApiSubscriber<Object> callback) {
        ILoginService service = getLoginService();
        if (service != null) {
            // When no service exists the callback is never invoked, so a caller waiting on it gets
            // no answer.
            service.cancelAccount(callback);
        }
    }
    
    /**
     * 检查认证是否已通过
     * @return 是否已通过
     */
    public static boolean isAuthPassed() {
        ILoginService service = getLoginService();
        return service != null && service.isAuthPassed();
    }
    
    /**
     * 获取去掉前缀后的用户ID，未登录返回空字符串
     * @return 显示名称
     */
    public static String getDisplayName() {
        // A missing service also makes isLoggedIn false, so the result is then an empty string.
        if (isLoggedIn()) {
            // Example: the code "ab-12-3" gives "12-3", because only the first "-" splits it, and
            // "ab-" gives an empty string. A code without "-", or a null code, is returned as is,
            // so null can come back here.
            String memberId = getUserCode();
            // 如果用户ID包含"-"，则取第一个"-"之后的内容
            if (memberId != null && memberId.contains("-")) {
                return memberId.substring(memberId.indexOf("-") + 1);
            }
            return memberId;
        }
        return "";
    }
    
    /**
     * 获取用户头像URL
     * @return 头像URL
     */
    public static String getAvatarUrl() {
        ILoginService service = getLoginService();
        return service != null ? service.getAvatarUrl() : "";
    }
    
    /**
     * 检查用户是否设置了密码
     * @return 是否设置了密码
     */
    public static boolean hasPassword() {
        ILoginService service = getLoginService();
        return service != null && service.hasPassword();
    }
    
    /**
     * 检查用户是否已登录
     * @return 是否已登录
     */
    public static boolean isLoggedIn() {
        ILoginService service = getLoginService();
        // getDisplayName depends on this, so false here makes the display name empty even when
        // getUserCode has a value.
        return service != null && service.isLoggedIn();
    }
    
    /**
     * 检查是否显示水印
     * @return 是否显示水印
     */
    public static boolean isWatermarkEnabled() {
        ILoginService service = getLoginService();
        return service != null && service.isWatermarkEnabled();
    }
    
    /**
     * 打开绑定手机号页面
     * @param activity 当前Activity
     */
    public static void showBindPhone(FragmentActivity activity) {
        ILoginService service = getLoginService();
        if (service != null) {
            service.showBindPhone(activity);
        }
    }
    
    /**
     * 提示绑定手机号，确认后打开绑定页面
     * @param activity 当前Activity
     * @param callback 弹窗回调
     */
    public static void promptBindPhone(FragmentActivity activity, DialogCallback callback) {
        ILoginService service = getLoginService();
        if (service != null) {
            service.promptBindPhone(activity, callback);
        }
    }
    
    /**
     * 退出登录
     */
    public static void logout() {
        ILoginService service = getLoginService();
        if (service != null) {
            // Only the service's logout is called; clearUserData is a separate call, and whether
            // logout also clears data is up to the service.
            service.logout();
        }
    }
    
    /**
     * 清除用户数据
     */
    public static void clearUserData() {
        ILoginService service = getLoginService();
        if (service != null) {
            service.clearUserData();
        }
    }
    
    /**
     * 获取Token
     * @return Token字符串
     */
    public static String getToken() {
        ILoginService service = getLoginService();
        // An empty string stands for no service, but the service itself may still return null.
        return service != null ? service.getToken() : "";
    }
    
    /**
     * 获取展示用的用户ID
     * @return 用户ID
     */
    public static String getUserCodeV2() {
        ILoginService service = getLoginService();
        return service != null ? service.getUserCodeV2() : "";
    }
    
    
    /**
     * 打开登录页面
     * @param activity 当前Activity
     */
    public static void showLogin(FragmentActivity activity) {
        ILoginService service = getLoginService();
        if (service != null) {
            service.showLogin(activity);
        }
    }

    /**
     * Opens the login, as showLogin does.
     */
    public static void toLogin(FragmentActivity activity) {
        // Both names behave the same, including doing nothing without a service.
        showLogin(activity);
    }

    /**
     * Whether the account is restricted (the same flag as isAccountAbnormal), which blocks making
     * works.
     */
    public static boolean isSafeModeEnabled() {
        // False whenever no login service is registered.
        return isAccountAbnormal();
    }
    
    /**
     * 获取登录服务实例
     * @return 登录服务实例
     */
    private static ILoginService getLoginService() {
        // The cast has no type check, so a provider at this path that is not an ILoginService
        // throws ClassCastException here.
        return (ILoginService) ARouter.getInstance()
                .build("/login/service")
                .navigation();
    }
}
