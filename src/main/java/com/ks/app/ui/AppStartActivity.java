/*
 * Launch screen that gates app start on privacy consent, network, remote config and, on some
 * channels, login. initViews shows the privacy dialog, and its result starts deferred init when
 * consent is given, then requests config or shows a network error. Config success calls
 * proceedToNext, which may demand login and then, after a delay, opens GalbeRio or shows
 * SplashAdFragment; the fragment later calls launchMainActivity to route to /app/main with the
 * stored uri. A config failure ends in a dialog whose confirm closes the page.
 */
package com.ks.app.ui;

import app.stats.AdEventTracker;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.ks.base.R;
import com.ks.base.application.BaseActivity;
import com.ks.base.application.BaseApplication;
import com.ks.base.config.ConfigHelper;
import com.ks.base.privacy.PrivacyCallback;
import com.ks.base.router.RouteNavigator;
import com.ks.base.router.RouteRequest;
import com.ks.base.service.GalbeRioRouter;
import com.ks.base.service.LoginRouter;
import com.ks.base.utils.ChannelUtils;
import com.ks.base.utils.NetworkUtil;
import com.ks.base.utils.StringUtils2;
import com.ks.base.views.dialog.OneButtonDialog;
import com.ks.login.LoginCallback;
import com.ks.login.LoginDialogFragment;
import com.umeng.analytics.MobclickAgent;
import com.syridor.common.VideoLogger;

@Route(path = "/app/launch")
public class AppStartActivity extends BaseActivity {

    private String logTag = "AppStartActivityTAG";

    /**
     * Filled from the "uri" extra by the ARouter injector and passed unchanged to the main page in
     * launchMainActivity.
     */
    @Autowired(name = "uri")
    public String targetUri;

    /**
     * Set in onResult before config is requested, so it is already set when onSuccess passes it to
     * proceedToNext.
     */
    private boolean privacyAgreed;


    ConfigHelper.ConfigCallback configCallback = new ConfigHelper.ConfigCallback() {

        @Override
        public void onFail(int code, String msg) {
            VideoLogger.infoTagged(logTag, "AppsConfigHelper.FetchConfigCallback onFail" +
                    ", code=" + code +
                    "   msg=" + msg);
            final String alertTitle = getString(R.string.base_dialog_tip);
            // An empty server message is replaced by a generic error string, so the dialog never
            // shows blank text.
            if (StringUtils2.isEmpty(msg)) {
                msg = getString(R.string.base_response_error_msg);
            }
            // Copied to a final local because the anonymous Runnable below cannot capture msg
            // after it has been reassigned.
            final String finalMsg = msg;
            final String confirmText = getString(R.string.base_dialog_know);
            VideoLogger.infoTagged(logTag, "AppsConfigHelper.FetchConfigCallback onFail showOneBtnDialog");
            post(new Runnable() {
                @Override
                public void run() {
                    showAlertDialog(alertTitle, finalMsg, confirmText, new OneButtonDialog.OneButtonListener() {
                        @Override
                        public void onConfirm(OneButtonDialog dialog) {
                            // Confirming the dialog finishes the page first and then records a
                            // fetch_config_error event.
                            finish();
                            AdEventTracker.onEvent(getApplicationContext(), "fetch_config_error", "");
                        }
                    });
                }
            });
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess() {
            VideoLogger.infoTagged(logTag, "AppsConfigHelper.FetchConfigCallback onSuccess, 开始跳转下一个界面");
            proceedToNext(privacyAgreed);
        }

    };

    /**
     * Last step of startup: with consent given and cutout-only mode off, it marks certification
     * passed, opens GalbeRio and closes this page; in every other case, including no consent, it
     * shows the cold-start splash ad.
     */
    private void onPrivacyChecked(boolean result, boolean isCutout) {
        if (result && !isCutout) {
            VideoLogger.infoTagged(logTag, "用户手动同意了隐私协议,并且显示换脸, 是否已经登录:" + LoginRouter.isLoggedIn());
            ConfigHelper.getInstance().setCertPassed(true);
            GalbeRioRouter.openGalbeRio(AppStartActivity.this);
            finish();
        } else {
            VideoLogger.infoTagged(logTag, "加载开屏广告");
            // hot=false makes SplashAdFragment call back into launchMainActivity on this activity
            // when the ad ends or is absent.
            SplashAdFragment.showAd(this, false);
        }
    }

    /**
     * Login gate: on a cutout channel, logged-out users who are not in cutout-only mode must log
     * in first. After a successful login this runs again with the same result. A cancelled login
     * leaves the user on this page, where back does nothing.
     */
    private void proceedToNext(boolean result) {
        // Read from config on each call, so a retry after login checks it again.
        boolean isCutout = ConfigHelper.getInstance().isCutoutType();
        VideoLogger.infoTagged(logTag, "isOnlyShowCutout:" + isCutout + "  ChannelUtil.isCutoutChannel():"
                + ChannelUtils.isCutoutChannel() + "  LoginService.hasLogin()"+ LoginRouter.isLoggedIn());
        if (!isCutout && ChannelUtils.isCutoutChannel() && !LoginRouter.isLoggedIn()) {
            LoginDialogFragment.showLoginFragment(this, 1, new LoginCallback() {
                @Override
                public void onLoginSucceeded() {
                    proceedToNext(result);
                }

                @Override
                public void onLoginCancelled() {
                }
            });
        }else{
            // Delay before the last step: 3000 ms when consent was given, 1000 ms otherwise.
            long l = result ? 3000 : 1000;
            postDelayedTask(() -> onPrivacyChecked(result,isCutout), l);
        }
    }

    /**
     * Empty override, so the system back key cannot leave the launch screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected int getLayoutId() {
        return com.ks.app.R.layout.activity_launch;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        PrivacyCallback callback = new PrivacyCallback() {

            @Override
            public void onError(String errorMsg) {
                showAlertDialog(getString(R.string.base_dialog_tip), errorMsg,
                        getString(R.string.base_dialog_know), new OneButtonDialog.OneButtonListener() {
                            @Override
                            public void onConfirm(OneButtonDialog dialog) {
                                finish();
                            }
                        });
            }

            @Override
            public void onResult(boolean result) {
                privacyAgreed = result;
                // OAID init runs whatever the consent result; only dispatchDelayInit waits for
                // consent.
                BaseApplication.initOaidSdk(getApplicationContext());
                if (privacyAgreed) {
                    BaseApplication.getInstance().dispatchDelayInit();
                }
                boolean netWorkAvailable = NetworkUtil.isNetworkAvailable(getApplicationContext());
                VideoLogger.infoTagged(logTag, "isNetOk:" + netWorkAvailable);
                // Config is requested only with a network; otherwise showNetErrorDialog(true) is
                // called and no config request is made here.
                if (netWorkAvailable) {
                    ConfigHelper.getInstance().requestConfig(configCallback);
                } else {
                    showNetErrorDialog(true);
                }
            }

            @Override
            public void onAgree() {
                // Finishes the page and notifies the analytics SDK through onKillProcess before
                // the process is killed, so nothing after this runs.
                AppStartActivity.this.finish();
                MobclickAgent.onKillProcess(AppStartActivity.this);
                android.os.Process.killProcess(android.os.Process.myPid());

            }

        };
        ConfigHelper.getInstance().showPrivacyDialog(this, callback);
    }

    /**
     * Called by SplashAdFragment; routes to /app/main with targetUri under the same "uri" key,
     * then finishes so that back cannot return here.
     */
    public void launchMainActivity() {
        Bundle bundle = new Bundle();
        bundle.putString("uri", targetUri);
        RouteNavigator.getInstance().navigate(RouteRequest.builder().fromContext(this)
                .withBundle(bundle).setPath("/app/main").getCallback());
        finish();
    }
}
