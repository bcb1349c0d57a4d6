/*
 * Implements the app's login service interface, registered with ARouter under /login/service,
 * mostly by delegating to the LoginManager singleton. Every read or write first checks that
 * LoginManager.getInstance() is non-null, and otherwise does nothing or returns a default: false,
 * an empty string, or null for the user name. Network work goes through LoginApi built by
 * HttpManager: cancelAccount forwards the result to the caller's subscriber, while refreshToken
 * validates the token and saves the returned user. The remaining methods open the login and
 * bind-phone screens, or post the WeChat authorization code as an event for PhoneLoginActivity.
 */
package com.ks.login;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ks.base.R;
import com.ks.base.common.BaseUserInfo;
import com.ks.base.http.ApiSubscriber;
import com.ks.base.http.HttpManager;
import com.ks.base.service.ILoginService;
import com.ks.base.views.dialog.DialogCallback;
import com.ks.base.views.dialog.TwoButtonDialog;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.EventBusUtil;
import com.syridor.common.VideoLogger;
import com.syridor.common.http.RxSchedulers;

import exception.ApiException;

/**
 * 功能描述: 用户登录服务实现类
 */
@Route(path = "/login/service")
public class LoginServiceImpl implements ILoginService {

    @Override
    public void init(Context context) {
    }

    @Override
    public void cancelAccount(ApiSubscriber<Object> listener) {
        // Builds the API proxy on each call and applies the io and then the main transformers from
        // RxSchedulers before handing results to the caller's ApiSubscriber.
        HttpManager.getInstance().createApi(LoginApi.class)
                .cancelAccount().compose(RxSchedulers.io()).compose(RxSchedulers.main()).subscribe(listener);
    }

    @Override
    public void logout() {
        // Expiring the session is skipped entirely when no LoginManager instance exists.
        if (LoginManager.getInstance() != null) {
            LoginManager.getInstance().expire();
        }
    }

    @Override
    public boolean isLoggedIn() {
        return LoginManager.getInstance() != null ? LoginManager.getInstance().isLoggedIn() : false;
    }

    @Override
    public boolean isAuthPassed() {
        return LoginManager.getInstance() != null ? LoginManager.getInstance().isAuthPassed() : false;
    }

    @Override
    public boolean isMarketTester() {
        return LoginManager.getInstance() != null ? LoginManager.getInstance().isMarketTester() : false;
    }

    @Override
    public boolean hasPassword() {
        // Returns LoginManager's isHigherVip result rather than a separate password flag; false
        // when there is no instance.
        return LoginManager.getInstance() != null ? LoginManager.getInstance().isHigherVip() : false;
    }

    @Override
    public void saveUserInfo(BaseUserInfo userInfoModel) {
        if (LoginManager.getInstance() != null) {
            LoginManager.getInstance().saveLogin(userInfoModel);
        }
    }

    @Override
    public void clearUserData() {
        if (LoginManager.getInstance() != null) {
            LoginManager.getInstance().clear();
        }
    }

    @Override
    public boolean isPhoneBound() {
        return LoginManager.getInstance() != null ? LoginManager.getInstance().isPhoneBound() : false;
    }

    @Override
    public String getToken() {
        // Returns LoginManager's getVipEndTime value as the token; an empty string when there is
        // no instance.
        return LoginManager.getInstance() != null ? LoginManager.getInstance().getVipEndTime() : "";
    }

    @Override
    public String getUserCodeV2() {
        return LoginManager.getInstance() != null ? LoginManager.getInstance().getUserCodeV2() : "";
    }

    @Override
    public String getAvatarUrl() {
        return LoginManager.getInstance() != null ? LoginManager.getInstance().getHeadUrl() : "";
    }

    @Override
    public boolean isGuest() {
        // Answers from LoginManager.isVipMember; false when there is no instance.
        return LoginManager.getInstance() != null ? LoginManager.getInstance().isVipMember() : false;
    }

    @Override
    public void handleErrorCode(int code) {
        if (LoginManager.getInstance() != null) {
            LoginManager.getInstance().handleErrorCode(code);
        }
    }

    @Override
    public void postWxLoginResult(String code) {
        // Wraps the WeChat authorization code in an event; PhoneLoginActivity.receiveLoginResp
        // picks it up on the main thread and passes it to loginWithWechat.
        EventBusUtil.postEvent(new DakaCamLoginWxResultEvent(code));
    }

    @Override
    public void refreshToken() {
        if (LoginManager.getInstance() != null) {
            // Only a logged-in user has a token to validate, so nothing is requested otherwise.
            if (LoginManager.getInstance().isLoggedIn()) {
                HttpManager.getInstance().createApi(LoginApi.class)
                        .validateToken()
                        .compose(RxSchedulers.main())
                        .compose(RxSchedulers.applySchedulers())
                        .subscribe(new ApiSubscriber<BaseUserInfo>() {
                            @Override
                            public void onSuccess(BaseUserInfo data) {
                                VideoLogger.warn("登录：-token-刷新-成-功-");
                                // A successful response replaces the stored login with the
                                // returned user info; a null body leaves the stored data
                                // unchanged.
                                if (data != null && LoginManager.getInstance() != null) {
                                    LoginManager.getInstance().saveLogin(data);
                                }
                            }

                            @Override
                            public void onFailure(ApiException e) {
                                if (e != null) {
                                    // The server's error code goes to
                                    // LoginManager.handleErrorCode, the same handler callers reach
                                    // through handleErrorCode, and the message is then logged.
                                    LoginManager.getInstance().handleErrorCode(e.code);
                                    VideoLogger.warn("登录：token-刷-新-失-败--" + e.getMessage());
                                }
                            }
                        });
            }
        }
    }

    @Override
    public String getUserCode() {
        return LoginManager.getInstance() != null ? LoginManager.getInstance().getUserCode() : "";
    }

    @Override
    public String getUserName() {
        // Unlike the other string getters, this returns null rather than an empty string when
        // there is no instance.
        return LoginManager.getInstance() != null ? LoginManager.getInstance().getUsername() : null;
    }

    @Override
    public boolean isAccountAbnormal() {
        return LoginManager.getInstance() != null ? LoginManager.getInstance().isAccountAbnormal() : false;
    }

    @Override
    public boolean isWatermarkEnabled() {
        return LoginManager.getInstance() != null ? LoginManager.getInstance().isWatermarkEnabled() : false;
    }

    @Override
    public void showBindPhone(FragmentActivity activity) {
        BindPhoneFragment.show(activity);
    }

    @Override
    public void showLogin(FragmentActivity activity) {
        // Shows the login dialog only while ApplicationHolder reports the activity alive.
        if (ApplicationHolder.isActivityAlive(activity)) {
            LoginDialogFragment.showLogin(activity);
        }
    }

    @Override
    public void promptBindPhone(FragmentActivity activity, DialogCallback callback) {
        this.showBindPhoneDialog(activity, callback);
    }

    /**
     * Asks the user to bind a phone through a two-button dialog; callback may be null.
     */
    private void showBindPhoneDialog(FragmentActivity activity, DialogCallback callback) {
        TwoButtonDialog.create(activity)
                .setContentText(activity.getString(R.string.dakacam_login_bing_phone_tip))
                .setTitleText(activity.getString(R.string.dakacam_login_dialog_tip))
                .setCancelText(activity.getString(R.string.dakacam_login_cancel))
                .setConfirmText(activity.getString(R.string.dakacam_login_bind_mobile))
                .setListener(new TwoButtonDialog.TwoButtonListener() {
                    @Override
                    public void onCancel(TwoButtonDialog dialog) {
                        if (callback != null) {
                            callback.onCancel();
                        }
                    }

                    @Override
                    public void onConfirm(TwoButtonDialog dialog) {
                        // Confirm reports onDismiss to the callback rather than a separate confirm
                        // event, and then opens the bind-phone screen itself.
                        if (callback != null) {
                            callback.onDismiss();
                        }
                        BindPhoneFragment.show(activity);
                    }
                }).show();
    }

}
