/*
 * Backs the login screens with three LiveData results: login shared by phone and WeChat, SMS code
 * sending, and phone binding. Each request method answers false at once on empty input; otherwise
 * it calls LoginApi, moves delivery to the main thread and unwraps the response with handleResult.
 * On success the user info is saved through LoginManager; a failure toasts the exception message
 * and publishes false. Also owns the privacy tip popup and its three-second auto-dismiss timer,
 * which onCleared cancels along with the tagged requests.
 */
package com.ks.login;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ks.base.R;
import com.ks.base.common.BaseUserInfo;
import com.ks.base.http.ApiSubscriber;
import com.ks.base.service.AppServiceHelper;
import com.ks.base.service.LoginStateHelper;
import com.ks.base.utils.ToastUtils;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.VideoLogger;
import com.syridor.common.http.HttpRequestManager;
import com.syridor.common.http.RxSchedulers;

import exception.ApiException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class LoginViewModel extends ViewModel {
    /**
     * Tags passed to ApiSubscriber so onCleared can cancel these requests through
     * HttpRequestManager.
     */
    private static final String LOGIN_TAG = "login_tag";
    private static final String BIND_TAG = "bind_tag";
    private static final String CODE_TAG = "code_tag";

    /**
     * Set by both loginWithPhone and loginWithWechat; LoginDialogFragment observes it.
     */
    public MutableLiveData<Boolean> loginResult = new MutableLiveData<>();
    public MutableLiveData<Boolean> sendCodeResult = new MutableLiveData<>();
    public MutableLiveData<Boolean> bindResult = new MutableLiveData<>();

    /**
     * At most one popup and one timer exist at a time; showPrivacyTip replaces both, and
     * dismissTip clears the popup.
     */
    private PopupWindow tipPopup;
    private Disposable dismissDisposable;

    /**
     * Empty phone or code publishes false synchronously, with no request.
     */
    public void loginWithPhone(String phone, String code) {
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            loginResult.setValue(false);
            return;
        }
        com.ks.base.http.HttpManager.getInstance().createApi(LoginApi.class).phoneCodeLogin(phone, code)
                .compose(RxSchedulers.ioToMain())
                .compose(RxSchedulers.<BaseUserInfo>handleResult())
                .subscribe(new ApiSubscriber<BaseUserInfo>(LOGIN_TAG) {
                    @Override
                    public void onSuccess(BaseUserInfo data) {
                        VideoLogger.logObject("登录：-手-机-号-码-验-证-码-登-录-成-功-");
                        // Saves the user, records type 1 (read by LoginDialogFragment to mark the
                        // last login), clears the login-required state and refreshes config before
                        // publishing true.
                        LoginManager.getInstance().saveLogin(data);
                        LoginManager.getInstance().saveLoginType(1);
                        LoginStateHelper.setLoginRequired(false);
                        AppServiceHelper.requestConfig();
                        loginResult.setValue(true);
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        VideoLogger.logObject("登录：-手-机-号-码-验-证-码-登-录-失-败-");

                        if (e != null) {
                            ToastUtils.showShortToast(ApplicationHolder.getApplication(),e.getMessage());
                        }
                        loginResult.setValue(false);
                    }
                });
    }

    /**
     * Empty phone publishes false without a request; on success the payload is ignored and only
     * true is published.
     */
    public void requestSmsCode(String phone) {
        if (TextUtils.isEmpty(phone)) {
            sendCodeResult.setValue(false);
            return;
        }
        com.ks.base.http.HttpManager.getInstance().createApi(LoginApi.class).sendPhoneCode(phone)
                .compose(RxSchedulers.ioToMain())
                .compose(RxSchedulers.<Object>handleResult())
                .subscribe(new ApiSubscriber<Object>(CODE_TAG) {
                    @Override
                    public void onSuccess(Object data) {
                        VideoLogger.logObject("登录：-获-取-验-证-码-成-功-");
                        sendCodeResult.setValue(true);
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        VideoLogger.logObject("登录：-获-取-验-证-码-失败-");
                        if (e != null) {
                            ToastUtils.showShortToast(ApplicationHolder.getApplication(),e.getMessage());
                        }
                        sendCodeResult.setValue(false);
                    }
                });
    }

    /**
     * On success saves the returned user but leaves the login type, login-required state and
     * config untouched.
     */
    public void bindPhone(String phone, String code) {
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
            bindResult.setValue(false);
            return;
        }
        com.ks.base.http.HttpManager.getInstance().createApi(LoginApi.class).bindPhone(phone, code)
                .compose(RxSchedulers.ioToMain())
                .compose(RxSchedulers.<BaseUserInfo>handleResult())
                .subscribe(new ApiSubscriber<BaseUserInfo>(BIND_TAG) {
                    @Override
                    public void onSuccess(BaseUserInfo data) {
                        VideoLogger.logObject("登录：-手-机-号-码-验-证-码-绑-定-成-功-");
                        LoginManager.getInstance().saveLogin(data);
                        bindResult.setValue(true);
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        VideoLogger.logObject("登录：-手-机-号-码-验-证-码-绑-定-失-败");
                        if (e != null) {
                            ToastUtils.showShortToast(ApplicationHolder.getApplication(),e.getMessage());
                        }
                        bindResult.setValue(false);
                    }
                });
    }

    /**
     * Null, empty and the literal "default" are rejected with false before any request.
     */
    public void loginWithWechat(String wxCode) {
        VideoLogger.logObject("登录：-微信-登-录-返-回-code");
        if (null == wxCode) {
            loginResult.setValue(false);
            return;
        }
        if (0 == wxCode.length()) {
            loginResult.setValue(false);
            return;
        }
        if (TextUtils.equals(wxCode, "default")) {
            loginResult.setValue(false);
            return;
        }
        com.ks.base.http.HttpManager.getInstance().createApi(LoginApi.class).loginWithWxCode(wxCode)
                .compose(RxSchedulers.ioToMain())
                .compose(RxSchedulers.<BaseUserInfo>handleResult())
                .subscribe(new ApiSubscriber<BaseUserInfo>() {

                    @Override
                    public void onSuccess(BaseUserInfo data) {
                        VideoLogger.logObject("登录：-服-务-端-返-回-用-户-信-息-成-功");
                        LoginManager.getInstance().saveLogin(data);
                        LoginManager.getInstance().saveLoginType(2);
                        // Published with postValue as data != null, so an empty body yields false
                        // even though saveLogin already ran; type 2 marks WeChat as last login.
                        loginResult.postValue(data != null);
                        LoginStateHelper.setLoginRequired(false);
                        AppServiceHelper.requestConfig();
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        VideoLogger.logObject("登录：-服-务-端-返-回-用-户-信-息-失-败");
                        if (e != null) {
                            // The error code goes to LoginManager before the message is toasted.
                            LoginManager.getInstance().handleErrorCode(e.code);
                            ToastUtils.showShortToast(ApplicationHolder.getApplication(),e.getMessage());
                        }
                        loginResult.postValue(false);
                    }
                });
    }

    /**
     * Dismisses any previous tip and restarts the timer, so rapid taps show a single popup that
     * closes three seconds after the last tap.
     */
    public void showPrivacyTip(View anchor) {
        if (anchor == null) {
            return;
        }
        if (tipPopup != null) {
            tipPopup.dismiss();
            tipPopup = null;
        }
        View contentView = LayoutInflater.from(anchor.getContext()).inflate(R.layout.dakacam_login_view_privacy_tip, null);
        tipPopup = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        tipPopup.setContentView(contentView);
        tipPopup.setFocusable(false);
        tipPopup.setOutsideTouchable(true);
        // Offsets -45 and -20 with TOP gravity place the popup relative to the anchor checkbox.
        tipPopup.showAsDropDown(anchor, -45, -20, Gravity.TOP);
        if (dismissDisposable != null) {
            dismissDisposable.dispose();
            dismissDisposable = null;
        }
        // 3秒后自动关闭提示
        dismissDisposable = Observable.timer(3, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::dismissTip, Throwable::printStackTrace);
    }

    /**
     * Timer callback; the emitted value is unused, and the null check covers a popup already
     * cleared.
     */
    private void dismissTip(Long aLong) throws Exception {
        if (tipPopup != null) {
            tipPopup.dismiss();
            tipPopup = null;
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        HttpRequestManager.getInstance().cancel(CODE_TAG);
        HttpRequestManager.getInstance().cancel(BIND_TAG);
        HttpRequestManager.getInstance().cancel(LOGIN_TAG);
        if (dismissDisposable != null) {
            dismissDisposable.dispose();
            dismissDisposable = null;
        }
        if (tipPopup != null) {
            tipPopup.dismiss();
            tipPopup = null;
        }
    }
}
