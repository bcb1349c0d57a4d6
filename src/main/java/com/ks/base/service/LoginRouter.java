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
     * 检查用户是否已登录
     * @return 是否已登录
     */
    public static boolean isLoggedIn() {
        ILoginService service = getLoginService();
        // A missing login service reads as logged out.
        return service != null && service.isLoggedIn();
    }

    public static void setPoints(int points) {
        ILoginService service = getLoginService();
        // Dropped silently when the service is missing.
        if (service != null) {
            service.setPoints(points);
        }
    }

    public static boolean isNewUser() {
        ILoginService service = getLoginService();
        return service != null && service.isNewUser();
    }
    
    
    /**
     * 获取用户名称
     */
    public static String getUserName() {
        ILoginService service = getLoginService();
        // Falls back to an empty string, not null, when the service is missing. Whatever the
        // service returns is passed on unchanged, null included.
        return service != null ? service.getUserName() : "";
    }
    
    public static String getUserId() {
        ILoginService service = getLoginService();
        return service != null ? service.getUserId() : "";
    }

    public static void setUserId(String userId) {
        ILoginService service = getLoginService();
        if (service != null) {
            service.setUserId(userId);
        }
    }

    public static boolean isGuest() {
        ILoginService service = getLoginService();
        return service != null && service.isGuest();
    }
    
    
    /**
     * 检查Token是否过期
     * @return 是否过期
     */
    public static boolean isSessionExpired() {
        ILoginService service = getLoginService();
        // A missing service reads as not expired, which is the same answer as a valid session.
        return service != null && service.isSessionExpired();
    }
    
    /**
     * 刷新Token
     */
    public static void refreshToken() {
        ILoginService service = getLoginService();
        if (service != null) {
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
     * 获取用户信息
     * @param callback 回调接口
     */
    public static void fetchUserInfo(ApiSubscriber<Object> callback) {
        ILoginService service = getLoginService();
        if (service != null) {
            service.fetchUserInfo(callback);
        }
    }
    
    /**
     * 检查手机号是否已绑定
     * @return 是否已绑定
     */
    public static boolean isPhoneBound() {
        ILoginService service = getLoginService();
        return service != null && service.isPhoneBound();
    }
    
    /**
     * 获取去掉前缀后的用户ID，非会员返回空字符串
     * @return 显示名称
     */
    public static String getDisplayName() {
        // A missing service also makes isMember false, so the result is then an empty string.
        if (isMember()) {
            // The service itself may still return null here, which is why the check below tests
            // for it.
            String memberId = getUserId();
            // 如果用户ID包含"-"，则取第一个"-"之后的内容
            if (memberId != null && memberId.contains("-")) {
                // Only the first hyphen counts: "ab-12-x" gives "12-x", and "ab-" gives an empty
                // string.
                return memberId.substring(memberId.indexOf("-") + 1);
            }
            // An ID without a hyphen, or null, is returned as is.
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
     * 检查用户是否为会员
     * @return 是否为会员
     */
    public static boolean isMember() {
        ILoginService service = getLoginService();
        return service != null && service.isMember();
    }
    
    /**
     * 检查登录是否已验证
     * @return 是否已验证
     */
    public static boolean isVerified() {
        ILoginService service = getLoginService();
        return service != null && service.isVerified();
    }
    
    /**
     * 打开登录页面
     * @param activity 当前Activity
     */
    public static void openLoginPage(FragmentActivity activity) {
        ILoginService service = getLoginService();
        if (service != null) {
            service.openLoginPage(activity);
        }
    }
    
    /**
     * 登录
     * @param activity 当前Activity
     * @param callback 登录回调
     */
    public static void login(FragmentActivity activity, DialogCallback callback) {
        ILoginService service = getLoginService();
        if (service != null) {
            service.login(activity, callback);
        }
    }
    
    /**
     * 退出登录
     */
    public static void logout() {
        ILoginService service = getLoginService();
        if (service != null) {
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
        // An empty token is also what a missing service yields, so callers cannot tell that case
        // apart from a stored empty token.
        return service != null ? service.getToken() : "";
    }
    
    /**
     * 获取用户昵称
     * @return 昵称
     */
    public static String getNickname() {
        ILoginService service = getLoginService();
        return service != null ? service.getNickname() : "";
    }
    
    
    /**
     * 打开账号中心页面
     * @param activity 当前Activity
     */
    public static void openAccountCenter(FragmentActivity activity) {
        ILoginService service = getLoginService();
        if (service != null) {
            service.openAccountCenter(activity);
        }
    }

    /**
     * Opens the login, as openAccountCenter does.
     */
    public static void toLogin(FragmentActivity activity) {
        openAccountCenter(activity);
    }

    /**
     * Whether the account is restricted (the same flag as isLoggedIn), which blocks making works.
     */
    public static boolean isSafeModeEnabled() {
        return isLoggedIn();
    }
    
    /**
     * 获取登录服务实例
     * @return 登录服务实例
     */
    private static ILoginService getLoginService() {
        // Resolved through ARouter on every call. Null means no module registered
        // "/login/service", and the wrappers then return false, an empty string, or do nothing.
        return (ILoginService) ARouter.getInstance()
                .build("/login/service")
                .navigation();
    }
}
