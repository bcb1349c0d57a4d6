/*
 * Shows a debug information screen, opened through the route "/app/debugInfo", with cached
 * identifiers, channel and build values, version, first install time and account state, and lets a
 * tester change persisted settings. The framework calls initViews(Bundle), which binds views
 * through the private initViews() and then fills them. Tapping the language row opens a dialog
 * whose choice stores a language tag and finishes every activity in the application's stack. The
 * screenshot and fps controls write straight to default cache keys.
 */
package com.ks.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ks.app.R;
import com.ks.base.application.BaseActivity;
import com.ks.base.application.BaseApplication;
import com.ks.base.service.LoginRouter;
import com.ks.base.utils.ChannelUtils;
import com.ks.base.utils.PackageUtils;
import com.syridor.common.AppBuildConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.cache.CacheUtil;

@Route(path = "/app/debugInfo")
public class DakaCamDebugActivity extends BaseActivity {
    private TextView oaidText;
    private CheckBox allowScreenshotCheck;
    LinearLayout languageSwitch;
    private RadioButton fps30Radio;
    private RadioButton fps60Radio;
    TextView firstTimeText;

    // 语言选择对话框
    AlertDialog languageDialog;
    /**
     * These are the labels for the language dialog. A label's position in this array is the index
     * passed to onLanguageSelected, so their order must match switch cases 0 to 8 there.
     */
    final String[] languageNames = {"英文", "日文", "简体中文", "繁体香港", "繁体台湾", "印度尼西亚", "韩语", "越南", "泰语"};



    /**
     * The tag is stored first, then each activity in the stack is finished, which also closes this
     * screen. Nothing here starts a new activity.
     */
    private void changeLanguage(String language) {
        //将语言存入本地
        CacheUtil.putStringToDefault("select_language", language);
        List<Activity> activityStack = BaseApplication.getInstance().getActivityStack();
        // With a null stack the choice is still stored, but every screen stays open.
        if (activityStack == null) {
            return;
        }
        for (Activity activity : activityStack) {
            activity.finish();
        }
    }

    /**
     * A new formatter is built on each call. The pattern has no year or seconds, so only month,
     * day, hour and minute are shown.
     */
    private String formatTime(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINESE);
        return simpleDateFormat.format(new Date(time));
    }

    //region 控件变量
    TextView versionNameText;
    /**
     * This must run before initViews(Bundle) touches any field. Both fps radios share one
     * listener, which tells them apart by view id. Neither radio is set from the stored fps value
     * here, so their starting state comes from the layout.
     */
    private void initViews() {
        oaidText = findViewById(R.id.oaidText);
        channelText = findViewById(R.id.channelText);
        buildText = findViewById(R.id.buildText);
        versionNameText = findViewById(R.id.versionNameText);
        versionCodeText = findViewById(R.id.versionCodeText);
        firstTimeText = findViewById(R.id.tv_first_time);
        languageSwitch = findViewById(R.id.language_switch);
        fps30Radio = findViewById(R.id.fps_30);
        fps60Radio = findViewById(R.id.fps_60);
        fps30Radio.setOnCheckedChangeListener(fpsCheckedListener);
        fps60Radio.setOnCheckedChangeListener(fpsCheckedListener);
    }

    /**
     * position is the tapped index in languageNames. For example, the third label (index 2) stores
     * "zh-CN". An index outside 0 to 8 stores nothing but still dismisses the dialog.
     */
    private void onLanguageSelected(DialogInterface di, int position) {
        switch (position) {
            case 0:
                changeLanguage("en-US");
                break;
            case 1:
                changeLanguage("ja-JP");
                break;
            case 2:
                changeLanguage("zh-CN");
                break;
            case 3:
                changeLanguage("zh-HK");
                break;
            case 4:
                changeLanguage("zh-TW");
                break;
            case 5:
                changeLanguage("in-ID");
                break;
            case 6:
                changeLanguage("ko-rKR");
                break;
            case 7:
                changeLanguage("vi-rVN");
                break;
            case 8:
                changeLanguage("th-rTH");
                break;
        }
        // showLanguageDialog assigns languageDialog before the dialog can fire this callback, so
        // it is set here.
        languageDialog.dismiss();
    }
    TextView channelText;
    TextView buildText;


    TextView versionCodeText;

    //endregion

    @Override
    protected boolean shouldUseImmersiveMode() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dakacam_activity_debug;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        initViews();
        // Shows whatever string is cached under "app_oaId_value". If nothing is cached and null
        // comes back, setText shows empty text.
        oaidText.setText(CacheUtil.getStringValue("app_oaId_value"));
        findViewById(R.id.debug_back_btn).setOnClickListener(this::onBackClick);
        channelText.setText(ChannelUtils.getChannel());
        // This row shows AppBuildConfig.channel, while channelText shows
        // ChannelUtils.getChannel(), so the two rows can differ.
        buildText.setText(String.valueOf(AppBuildConfig.channel));
        versionNameText.setText(PackageUtils.getAppVersionName());
        versionCodeText.setText(String.valueOf(PackageUtils.getAppVersionCode()));
        long firstInstallTime = PackageUtils.getFirstInstallTime(this);
        firstTimeText.setText(formatTime(firstInstallTime));
        languageSwitch.setOnClickListener(this::onLanguageClick);

        TextView userStateText = findViewById(R.id.user_state);
        if (LoginRouter.isAccountAbnormal()) {
            userStateText.setText(R.string.main_user_forbid);
        } else {
            userStateText.setText(R.string.main_user_normal);
        }

        allowScreenshotCheck = findViewById(R.id.allowScreenshot);
        // The saved value, defaulting to false, is applied before the listener is attached, so
        // this first setChecked neither writes nor shows a toast.
        allowScreenshotCheck.setChecked(CacheUtil.getBooleanFromDefault("allow_screenshot", false));
        allowScreenshotCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is only persisted here. The toast tells the user it takes effect after
                // the app restarts.
                CacheUtil.putBooleanToDefault("allow_screenshot", isChecked);
                Toast.makeText(getApplication(), "重启软件后生效", Toast.LENGTH_LONG).show();
            }
        });





    }


    // 显示语言选择对话框的方法
    public void showLanguageDialog() {
        // Each call builds a new dialog and stores it in languageDialog, replacing the earlier
        // reference.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择语言");
        builder.setItems(languageNames, this::onLanguageSelected);
        languageDialog = builder.create();
        languageDialog.show();
    }

    /**
     * The field initializer runs before initViews, so the listener is already non-null when the
     * radios are bound.
     */
    private final CompoundButton.OnCheckedChangeListener fpsCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Moving the selection fires this for both radios. The one being unchecked returns
            // here, so switching from 30 to 60 writes 60 exactly once.
            if (!isChecked) {
                return;
            }
            if (buttonView.getId() == R.id.fps_30) {
                CacheUtil.putIntToDefault("customer_template_fps", 30);
            } else if (buttonView.getId() == R.id.fps_60) {
                CacheUtil.putIntToDefault("customer_template_fps", 60);
            }
        }
    };


    private void onLanguageClick(View v) {
        showLanguageDialog(); // 显示语言选择对话框
    }

    private void onBackClick(View v) {
        finish();
    }

}
