/*
 * Drives the phone-number login screen: the user types an 11-digit number, requests an SMS code
 * and submits a 4-digit code, or signs in through WeChat. Button clicks and text watchers feed
 * LoginViewModel, whose sendCodeResult and loginResult LiveData call back into onCodeSent and
 * onLoginResult. A 60-second RxJava countdown relabels the get-code button and re-enables it when
 * the countdown ends or sending fails. On the WeChat path the code comes back as a
 * DakaCamLoginWxResultEvent over EventBus and is forwarded to the view model, so the registration
 * in initViews and the unregistration in onDestroy bound that flow.
 */
package com.ks.login;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.ks.base.R;
import com.ks.base.application.BaseActivity;
import com.ks.base.event.BaseLoginResultEvent;
import com.ks.base.service.AppServiceHelper;
import com.ks.base.service.ShareRouter;
import com.ks.base.utils.DensityUtils;
import com.ks.base.utils.ToastUtils;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.EventBusUtil;
import com.syridor.common.ResUtil;
import com.syridor.common.VideoLogger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 手机号登录
 */
public class PhoneLoginActivity extends BaseActivity {

    private LoginViewModel loginViewModel;
    private ImageView backButton; //返回
    private TextView loginButton; //登录
    private CheckBox agreementCheckBox; //登录勾选
    private EditText phoneEditText;
    private EditText codeEditText;
    private TextView getCodeButton; //获取验证码

    /**
     * Holds the running interval subscription; it is null when no countdown is active, so
     * stopCountdown can be called at any time.
     */
    private Disposable countdownDisposable; //倒计时的订阅者
    private final int countdownMaxSeconds = 60; //倒计时时间默认60秒
    /**
     * Counts the ticks elapsed since the countdown started, from 0 up to countdownMaxSeconds - 1.
     */
    private int countdownSeconds; //倒计时累加秒
    private TextView codeSendTip;
    private ImageView wxLoginButton;

    /**
     * Set once a WeChat authorization request has been issued; while it is true, further WeChat
     * clicks only show a waiting toast.
     */
    private boolean wxAuthInProgress;

    @Override
    protected boolean shouldUseImmersiveMode() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dakacam_login_activity_phone;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        EventBusUtil.register(this);
        loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);

        // Views are looked up first because bindListeners and observeViewModel use the fields that
        // setupViews assigns.
        setupViews();
        bindListeners();
        observeViewModel();
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super finishes the activity, so the caller sees
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing the interval stops ticks from updating the button once the screen is gone.
        stopCountdown();
        EventBusUtil.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveLoginResp(DakaCamLoginWxResultEvent loginWxResultEvent) {
        // Drops a null event, or one delivered before the view model has been assigned.
        if (loginWxResultEvent == null || loginViewModel == null) {
            return;
        }
        loginViewModel.loginWithWechat(loginWxResultEvent.wxCode);
    }

    private void setupViews() {
        backButton = findViewById(R.id.phone_login_back_daka);
        loginButton = findViewById(R.id.phone_login_start);
        agreementCheckBox = findViewById(R.id.phone_login_check_box);

        //隐私协议
        TextView phonePrivacy = findViewById(R.id.phone_login_privacy);
        String prefix = getString(R.string.dakacam_login_agree_start);
        String userAgreement = getString(R.string.dakacam_login_agreement);
        String middle = getString(R.string.dakacam_login_and);
        String privacyPolicy = getString(R.string.dakacam_login_privacy_policy);
        //设置规则，哪个文字部分为超链接
        SpannableStringBuilder spannableString = new SpannableStringBuilder(prefix + userAgreement + middle + privacyPolicy);
        // Span offsets follow the concatenation order; for example, with a 4-character prefix, a
        // 6-character agreement and a 1-character middle, the agreement link covers [4, 10) and
        // the privacy link starts at 11.
        int prefixLen = prefix.length();
        int userAgreementLen = userAgreement.length();
        int middleLen = middle.length();
        int privacyPolicyLen = privacyPolicy.length();
        // 用户协议
        spannableString.setSpan(
                new LinkSpan(AppServiceHelper.getAgreementUrl(), getString(R.string.dakacam_login_userProtocol), "#ffffff"),
                prefixLen,
                prefixLen + userAgreementLen,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 隐私政策
        spannableString.setSpan(
                new LinkSpan(AppServiceHelper.getPrivacyPolicyUrl(), getString(R.string.dakacam_login_privacy), "#ffffff"),
                prefixLen + userAgreementLen + middleLen,
                prefixLen + userAgreementLen + middleLen + privacyPolicyLen,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        phonePrivacy.setText(spannableString);
        //设置可以点击，默认不能点击
        phonePrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        //设置点击文字的背景颜色,默认透明色
        phonePrivacy.setHighlightColor(ResUtil.getColorRes(R.color.base_transparent));


        phoneEditText = findViewById(R.id.editText_num);
        // Opens the keyboard half a second after setup; showSoftKeyboard first checks that the
        // activity is still alive.
        phoneEditText.postDelayed(this::showSoftKeyboard, 500);
        codeEditText = findViewById(R.id.editText_code);
        loginButton.setEnabled(false);//默认登录是灰色，不可点击

        getCodeButton = findViewById(R.id.get_code_btn);
        getCodeButton.setEnabled(false); //默认获取验证码为灰色，不可点击
        codeSendTip = findViewById(R.id.code_send_tip);

        backButton = findViewById(R.id.phone_login_back_daka);
        wxLoginButton = findViewById(R.id.phone_login_by_wx);


    }

    private void observeViewModel() {
        loginViewModel.sendCodeResult.observe(this, this::onCodeSent);
        loginViewModel.loginResult.observe(this, this::onLoginResult);
    }

    /**
     * A false result only closes the loading dialog, so the screen stays open for another try.
     */
    private void onLoginResult(Boolean aBoolean) {
        dismissLoadingDialog(); //无论登录成功还是失败，都取消loading
        if (aBoolean) {
            ToastUtils.showShortToast(ApplicationHolder.getApplication(), getString(R.string.dakacam_login_success));
            // On success the login event is broadcast and RESULT_OK is set before the activity
            // finishes.
            EventBusUtil.postEvent(new BaseLoginResultEvent());
            setResult(RESULT_OK);
            finish();
        }
    }


    private void onCodeSent(Boolean aBoolean) {
        if (aBoolean) {
            ToastUtils.showShortToast(this, getString(R.string.dakacam_login_sent_code));
            codeSendTip.setVisibility(View.VISIBLE);
            codeEditText.requestFocus();
        } else {
            // When sending fails, the button is restored from the current number and the countdown
            // is cancelled, so the user can request a code again at once.
            updateGetCodeButton();
            stopCountdown();
        }
    }

    private void updateGetCodeButton() {
        if (phoneEditText != null) {
            String phoneNum = phoneEditText.getText().toString().trim();
            // Stricter than the text watcher: the trimmed number must be 11 characters and start
            // with 1, so 13800000000 passes and 23800000000 does not.
            getCodeButton.setEnabled(phoneNum.length() == 11 && phoneNum.startsWith("1"));
            getCodeButton.setText(R.string.dakacam_login_get_code);
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(this::onBackClick); //返回
        loginButton.setOnClickListener(this::onLoginClick); // 登录
        getCodeButton.setOnClickListener(this::onGetCodeClick); //验证码
        //手机号
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While typing, only the raw length is checked; the leading-1 rule is enforced on
                // click in onGetCodeClick.
                getCodeButton.setEnabled(s.length() == 11);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //监听验证码编辑时且为4位时，正确展示登录按钮
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (loginButton != null) {
                    // The login button is enabled only at exactly 4 characters, so a fifth
                    // character disables it again.
                    loginButton.setEnabled(s.length() == 4);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        wxLoginButton.setOnClickListener(this::onWxLoginClick);
    }

    private void startCountdown() {
        // Disables the button before any tick so a code cannot be requested twice; the first timer
        // label appears only after the first one-second tick.
        getCodeButton.setEnabled(false);
        getCodeButton.setText(R.string.dakacam_login_reacquire_code); //重新获取验证码
        // Cancels any previous countdown so that only one interval updates the button.
        stopCountdown();
        countdownSeconds = 0;
        // 每隔 1 秒发出一条消息
        countdownDisposable = Observable.interval(1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCountdownTick, Throwable::printStackTrace);

    }

    private void stopCountdown() {
        if (countdownDisposable != null) {
            countdownDisposable.dispose(); // 取消倒计时
            countdownDisposable = null;
        }
    }


    /**
     * 倒计时
     */
    private void onCountdownTick(Long aLong) throws Exception {
        // Worked trace: ticks 1 to 59 raise countdownSeconds to 59 and show 59 down to 1 seconds
        // left; on tick 60 the count is already 59, so the button is restored and the interval
        // disposed.
        if (countdownSeconds >= countdownMaxSeconds - 1) {
            countdownSeconds = 0;
            // updateGetCodeButton re-enables the button only if the current number still passes
            // the 11-character, leading-1 check.
            updateGetCodeButton();
            VideoLogger.logObject("登录：倒计时结束");
            stopCountdown();
        } else {
            countdownSeconds = countdownSeconds + 1;
            int leftSeconds = countdownMaxSeconds - countdownSeconds;
            VideoLogger.logObject("登录：倒计时剩余时间" + leftSeconds);
            getCodeButton.setText(getString(R.string.dakacam_login_reacquire_code_timer, leftSeconds));
        }
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * 登录
     */
    private void onLoginClick(View view) {
        // Both login paths require the agreement box; if it is unchecked, the view model is asked
        // to show its privacy tip for the box and nothing is sent.
        if (!agreementCheckBox.isChecked()) {
            loginViewModel.showPrivacyTip(agreementCheckBox);
            return;
        }
        String phoneNum = phoneEditText.getText().toString().trim();
        String code = codeEditText.getText().toString().trim();
        if (loginViewModel != null) {
            // The loading dialog is closed in onLoginResult when the view model reports the
            // outcome.
            showDefaultLoading();
            loginViewModel.loginWithPhone(phoneNum, code);
        }
    }

    /**
     * 获取验证码
     */
    private void onGetCodeClick(View view) {
        String phoneNum = phoneEditText.getText().toString().trim();
        // Only the leading digit is checked here, because the watcher already requires 11
        // characters before the button is enabled.
        if (!phoneNum.startsWith("1")) {
            ToastUtils.showShortToast(this, getString(R.string.dakacam_login_input_right_phone));
            return;
        }
        // The countdown starts before the request so the button locks immediately; onCodeSent
        // stops it if sending fails.
        startCountdown();
        codeSendTip.setVisibility(View.INVISIBLE);
        loginViewModel.requestSmsCode(phoneNum);
    }

    /**
     * 微信登录
     */
    private void onWxLoginClick(View view) {
        if (!agreementCheckBox.isChecked()) {
            loginViewModel.showPrivacyTip(agreementCheckBox);
            return;
        }

        // Ignores rapid repeated taps, as judged by DensityUtils.isFastClick.
        if (DensityUtils.isFastClick()) {
            return;
        }

        if (!ShareRouter.isWeChatInstalled()) {
            ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), R.string.dakacam_login_install_wx_first);
            return;
        }

        if (wxAuthInProgress) {
            ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), R.string.dakacam_login_waiting);
            return;
        }

        // A false return means the request could not be issued, so the in-progress flag stays
        // unset and the user can retry.
        boolean requested = ShareRouter.requestWeChatLogin();
        if (!requested) {
            ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), R.string.dakacam_login_wx_fail);
            return;
        }

        // From here on, further WeChat clicks are rejected with a waiting toast.
        wxAuthInProgress = true;

    }

    private void showSoftKeyboard() {
        if (!ApplicationHolder.isActivityAlive(this)) {
            return;
        }
        phoneEditText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, in which case the keyboard is simply not shown.
        if (inputManager == null) {
            return;
        }
        inputManager.showSoftInput(phoneEditText, 0);
    }

}
