/*
 * Keeps the current user's login data in a process-wide singleton backed by CacheUtil's default
 * storage. The constructor restores the cached BaseUserInfo and login state. saveLogin, expire and
 * clear change memory and cache together. The getters read fields of the user held in memory and
 * fall back to an empty string or false when there is none. handleErrorCode turns the codes 401,
 * 402 and 406 into an expiry, which also posts a BaseLoginResultEvent.
 */
package com.ks.login;

import app.cache.CacheUtil;

import com.ks.base.common.BaseUserInfo;
import com.ks.base.event.BaseLoginResultEvent;
import com.syridor.common.EventBusUtil;

public class LoginManager {

    private static LoginManager instance;

    private static final int STATE_NONE = 0;
    private static final int STATE_LOGGED_IN = 1;
    private static final int STATE_EXPIRED = 2;

    /**
     * Holds one of the STATE_ constants and is saved under KEY_LOGIN_STATE, so isLoginExpired
     * still answers correctly after the cache is reloaded.
     */
    private int loginState;

    private static final String KEY_TOKEN = "xs_login_token";
    private static final String KEY_LOGIN_TYPE = "xs_user_login_type";
    private static final String KEY_USER_INFO = "xs_user_info_key";
    private static final String KEY_LOGIN_STATE = "xs_user_login_state";

    private BaseUserInfo userInfo;

    private LoginManager() {
        userInfo = CacheUtil.getParcelableFromDefault(KEY_USER_INFO, BaseUserInfo.class);
        loginState = CacheUtil.getIntFromDefault(KEY_LOGIN_STATE, STATE_NONE);
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Depends only on userInfo, not on loginState.
     */
    public boolean isLoggedIn() {
        return userInfo != null;
    }

    /**
     * 登录过期，清空登录状态
    */
    public void expire(){
        // Unlike clear, the expired state is written to the cache instead of being removed, the
        // login type is kept, and subscribers are notified.
        loginState = STATE_EXPIRED;
        userInfo = null;
        CacheUtil.removeFromDefault(KEY_USER_INFO);
        CacheUtil.removeFromDefault(KEY_TOKEN);
        CacheUtil.putIntToDefault(KEY_LOGIN_STATE, loginState);
        EventBusUtil.postEvent(new BaseLoginResultEvent());
    }

    /**
     * Removing the state key means the next restore reads STATE_NONE; no event is posted and the
     * login type is kept.
     */
    public void clear() {
        loginState = STATE_NONE;
        userInfo = null;
        CacheUtil.removeFromDefault(KEY_TOKEN);
        CacheUtil.removeFromDefault(KEY_USER_INFO);
        CacheUtil.removeFromDefault(KEY_LOGIN_STATE);
    }

    public void saveToken(String token) {
        CacheUtil.putStringToDefault(KEY_TOKEN, token);
    }

    public boolean isAuthPassed() {
        return userInfo != null && userInfo.authResult == 1;
    }

    public String getHeadUrl() {
        if (userInfo != null) {
            return userInfo.headUrl;
        }
        return "";
    }

    public int getLoginType() {
        return CacheUtil.getIntFromDefault(KEY_LOGIN_TYPE, 0);
    }

    public String getVipEndTime() {
        if (userInfo != null) {
            // The higher tier comes first, so a user with both flags gets higherVipEndTime.
            if (userInfo.higherVip) {
                return userInfo.higherVipEndTime;
            }
            if (userInfo.isVip) {
                return userInfo.vipEndTime;
            }
        }
        return "";
    }

    public boolean isVipMember() {
        return userInfo != null && (userInfo.isVip || userInfo.higherVip);
    }

    public boolean isHigherVip() {
        return userInfo != null && userInfo.higherVip;
    }

    /**
     * Any other code is ignored and leaves the login untouched.
     */
    public void handleErrorCode(int code) {
        if (code == 401 || code == 402 || code == 406) {
            expire();
        }

    }

    public String getUsername() {
        if (userInfo != null) {
            return userInfo.username;
        }
        return "";
    }

    /**
     * user must not be null, because its token is read. The state, the user info and the token are
     * all saved to the cache.
     */
    public void saveLogin(BaseUserInfo user) {
        loginState = STATE_LOGGED_IN;
        CacheUtil.putIntToDefault(KEY_LOGIN_STATE, loginState);
        this.userInfo = user;
        CacheUtil.putParcelableToDefault(KEY_USER_INFO, user);

        saveToken(user.token);
    }

    public void saveLoginType(int loginType) {
        CacheUtil.putIntToDefault(KEY_LOGIN_TYPE, loginType);
    }

    public boolean isLoginExpired() {
        return loginState == STATE_EXPIRED;
    }

    public boolean isAccountAbnormal() {
        return userInfo != null && userInfo.state == 2;
    }

    public String getUserCode() {
        return userInfo != null ? userInfo.userCode : "";
    }

    public String getUserCodeV2() {
        return userInfo != null ? userInfo.userCodeV2 : "";
    }

    public boolean isMarketTester() {
        return userInfo != null && userInfo.isMarketTester;
    }

    public boolean isPhoneBound() {
        return userInfo != null && userInfo.phone;
    }

    public boolean isWatermarkEnabled() {
        return userInfo != null && userInfo.watermark;
    }
}
