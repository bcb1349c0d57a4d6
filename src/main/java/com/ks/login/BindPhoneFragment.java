/*
 * Shows a full-screen dialog where the user types a phone number, requests an SMS code and binds
 * the phone through LoginViewModel. onCreateView inflates the layout, finds the views, wires the
 * click and text listeners, and observes the view model's sendCodeResult and bindResult. A
 * successful code send starts a 60-second RxJava countdown on the get-code button. A successful
 * bind sets bindSuccess and dismisses the dialog. On dismissal it posts a BaseLoginResultEvent and
 * a BindPhoneEvent carrying bindSuccess, then disposes the countdown.
 */
package com.ks.login;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.ks.base.R;
import com.ks.base.application.MessageDialogFragment;
import com.ks.base.event.BaseLoginResultEvent;
import com.ks.base.event.BindPhoneEvent;
import com.ks.base.utils.ImmersionBarUtils;
import com.ks.base.utils.ToastUtils;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.EventBusUtil;
import com.syridor.common.VideoLogger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 绑定手机号
 */
public class BindPhoneFragment extends MessageDialogFragment {

    private View rootView;

    private EditText phoneInput;
    private EditText codeInput;
    private TextView bindButton;
    private TextView getCodeButton;
    //验证码验证提示文字
    private TextView codeSendTip;

    private LoginViewModel viewModel;
    private ImageView backButton;
    /**
     * Seconds elapsed in the current countdown, from 0 to 59; it is reset to 0 when the countdown
     * ends, so the next countdown starts again from 60.
     */
    private int countdownSeconds;

    /**
     * Only onBindResult sets this to true, so a dismissal through the back button reports false in
     * BindPhoneEvent.
     */
    private boolean bindSuccess;

    /**
     * Adds a new instance to the activity's support fragment manager under the tag
     * "BindPhoneFragment".
     */
    public static void show(FragmentActivity activity) {
        new BindPhoneFragment()
                .show(activity.getSupportFragmentManager(), "BindPhoneFragment");
    }

    /**
     * The phone and code are sent as typed, only trimmed; the bind button is enabled only while
     * the code field holds exactly 4 characters.
     */
    private void onBindClick(View v) {
        String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        if (viewModel != null) {
            viewModel.bindPhone(phone,code);
        }
    }

    private void initViews() {
        phoneInput = rootView.findViewById(R.id.editText_num);
        // Focus is requested after 500 ms instead of at once; focusPhoneInput checks the page is
        // still alive because this callback may run after it has gone.
        phoneInput.postDelayed(() -> {
            focusPhoneInput();
        }, 500);

        codeInput = rootView.findViewById(R.id.editText_code);
        bindButton = rootView.findViewById(R.id.start_bind_phone);
        // Both buttons start disabled; the text watchers in setListeners enable them as the fields
        // are filled in.
        bindButton.setEnabled(false);
        getCodeButton = rootView.findViewById(R.id.get_code_btn);
        getCodeButton.setEnabled(false);

        codeSendTip = rootView.findViewById(R.id.code_send_tip);
        backButton = rootView.findViewById(R.id.bind_phone_back);
    }

    private void focusPhoneInput() {

        //页面是否还存活
        if (!ApplicationHolder.isActivityAlive(getContext())) {
            return;
        }

        phoneInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(phoneInput, 0);
        }
    }

    private void observeViewModel() {
        // Passing this as the lifecycle owner ties delivery of the results to the fragment's
        // lifecycle.
        viewModel.sendCodeResult.observe(this, this::onCodeSent);
        viewModel.bindResult.observe(this, this::onBindResult);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dakacam_login_LoginDialogFragment);
        rootView = inflater.inflate(R.layout.dakacam_login_fragment_bind_phone, container, false);
        ImmersionBarUtils.setFragmentDarkFont(this,false);
        // ViewModelProvider(this) scopes the view model to this fragment.
        viewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        // Order matters: setListeners and observeViewModel use the views that initViews assigns
        // and the viewModel created just above.
        initViews();
        setListeners();
        observeViewModel();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getDialog returns null when the fragment is not shown as a dialog, and the window setup
        // is then skipped.
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            View decorView = window.getDecorView();
            decorView.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.windowAnimations = R.style.dakacam_login_LoginDialogFragment;
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Zero decor padding, a transparent background and MATCH_PARENT in both directions let
            // the content fill the whole window with no default dialog frame.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        //登录页面result
        EventBusUtil.postEvent(new BaseLoginResultEvent());
        //手机号登录关闭页面result
        EventBusUtil.postEvent(new BindPhoneEvent(bindSuccess));

        // Disposing here stops countdown ticks from updating the button after the dialog has
        // closed.
        disposeCountdown();
    }

    private void onBackClick(View v) {
        dismiss();
    }

    private Disposable countdownDisposable;

    /**
     * Setting the field to null makes a second call, for example from onDismiss after the
     * countdown has already ended, do nothing.
     */
    private void disposeCountdown() {
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
            countdownDisposable = null;
        }
    }

    private void startCountdown() {
        getCodeButton.setEnabled(false);
        getCodeButton.setText(R.string.dakacam_login_reacquire_code);
        // interval emits once a second on the io scheduler, and each tick is delivered on the main
        // thread because onCountdownTick changes the button text. The emitted value is ignored;
        // progress is kept in countdownSeconds.
        countdownDisposable = Observable.interval(1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((timer) -> {
                    onCountdownTick(timer);
                }, (throwable) -> {
                    onError(throwable);
                });
    }

    /**
     * Enables the button only for an 11-character number that starts with "1". For example
     * "12345678901" enables it, while the 10-character "1234567890" does not.
     */
    private void resetGetCodeButton() {
        if (phoneInput != null) {
            String phone = phoneInput.getText().toString().trim();
            getCodeButton.setEnabled(phone.length() == 11 && phone.startsWith("1"));
            getCodeButton.setText(R.string.dakacam_login_get_code);
        }
    }

    /**
     * A false result is ignored: the button stays enabled and no countdown starts, so the user can
     * ask again.
     */
    private void onCodeSent(Boolean success) {
        if (success) {
            ToastUtils.showShortToast(getActivity(), getString(R.string.dakacam_login_sent_code));
            codeSendTip.setVisibility(View.VISIBLE);
            codeInput.requestFocus();
            startCountdown();
        }
    }

    /**
     * Trace: tick 1 raises countdownSeconds to 1 and shows 59, and tick 59 shows 1. On tick 60
     * countdownSeconds is already 59, so it is reset to 0, the button is restored by
     * resetGetCodeButton and the subscription is disposed.
     */
    private void onCountdownTick(Long timer) throws Exception {
        if (countdownSeconds >= 59) {
            countdownSeconds = 0;
            resetGetCodeButton();
            VideoLogger.logObject("登录：倒计时结束");
            disposeCountdown();
            return;
        }
        countdownSeconds++;
        int timerValue = 60 - countdownSeconds;
        VideoLogger.logObject("登录：倒计时剩余时间" + timerValue);
        getCodeButton.setText(getString(R.string.dakacam_login_reacquire_code_timer, timerValue));
    }

    /**
     * Errors from the interval are only printed; nothing else is done here.
     */
    private static void onError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
    }


    /**
     * Only the leading "1" is checked here, because the watcher already requires 11 characters
     * before the button is enabled. The send tip stays hidden until onCodeSent confirms that a new
     * code was sent.
     */
    private void onGetCodeClick(View v) {
        String phone = phoneInput.getText().toString().trim();
        if (!phone.startsWith("1")) {
            ToastUtils.showShortToast(getContext(), getString(R.string.dakacam_login_input_right_phone));
            return;
        }
        codeSendTip.setVisibility(View.INVISIBLE);
        viewModel.requestSmsCode(phone);
    }

    /**
     * bindSuccess is set before dismiss so that onDismiss reports true. The toast uses the
     * application context, which stays valid after the fragment is dismissed.
     */
    private void onBindResult(Boolean success) {
        if (success) {
            bindSuccess = true;
            ToastUtils.showShortToast(ApplicationHolder.getApplication(), getString(R.string.dakacam_login_bind_success));
            dismiss();
        }
    }


    private void setListeners() {
        backButton.setOnClickListener((view) -> {
            onBackClick(view);
        });

        getCodeButton.setOnClickListener((view) -> {
            onGetCodeClick(view);
        });

        bindButton.setOnClickListener((view) -> {
            onBindClick(view);
        });

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This check looks only at the length of 11, without the leading-"1" rule that
                // resetGetCodeButton applies; onGetCodeClick checks that rule when the button is
                // clicked.
                if (s != null && s.length() == 11) {
                    getCodeButton.setEnabled(true);
                } else {
                    getCodeButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // code输入后动态设置bind按钮enable
                if (charSequence != null && charSequence.length() == 4) {
                    bindButton.setEnabled(true);
                } else {
                    bindButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }
}
