/*
 * Settings screen, reachable through its router path and through the static launch helper.
 * initViews finds each row, sends every click to the single onClick switch, hides rows by
 * distribution channel and remote config, and calls refreshAccountViews. That same refresh runs
 * again on each login result from the EventBus, so the account row, id row and logout button
 * follow the login state. Dialogs cover contacting support, copying the WeChat id and confirming
 * logout. The feedback row opens the feedback SDK with a nickname built from the user code.
 */
package com.ks.app.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.ks.app.R;
import com.ks.base.application.BaseActivity;
import com.ks.base.config.ConfigHelper;
import com.ks.base.event.BaseLoginResultEvent;
import com.ks.base.http.AppUrls;
import com.ks.base.service.AppServiceHelper;
import com.ks.base.service.LoginRouter;
import com.ks.base.ui.WebViewActivity;
import com.ks.base.utils.ChannelUtils;
import com.ks.base.utils.DeviceInfo;
import com.ks.base.utils.PackageUtils;
import com.ks.base.views.dialog.OneButtonDialog;
import com.ks.base.views.dialog.TwoButtonDialog;
import com.ks.base.views.dialog.UpgradeDialog;
import com.syridor.common.ClipboardUtil;
import com.syridor.common.EventBusUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/app/setting")
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView logoutView;
    private RelativeLayout accountLayout;

    private RelativeLayout promotionLayout;
    private TextView userCodeText;
    private View userCodeLayout;

    /**
     * On channels whose name contains "cutout_huawei", and only when debug mode is on and a QQ
     * number is configured, a one-button dialog shows the QQ contact and the method returns. Every
     * other case falls through to the WeChat dialog below.
     */
    private void showContactDialog() {
        if (ChannelUtils.getChannel() != null && ChannelUtils.getChannel().contains("cutout_huawei")) {
            if (AppServiceHelper.isDebugMode() && !TextUtils.isEmpty(ConfigHelper.getInstance().getQq())) {
                OneButtonDialog.create(this).setTitleText(getString(R.string.main_feedback_wx_title))
                        .setContentText(getString(R.string.main_feedback_contact_qq, ConfigHelper.getInstance().getQq()))
                        .show();
                return;
            }
        }
        UpgradeDialog.create(this)
                .setContentText(getString(R.string.main_feedback_contact_wx, ConfigHelper.getInstance().getWechat()))
                .setConfirmText(getString(R.string.main_feedback_go_add_wx))
                .setCancelText(getString(R.string.main_setting_logout_cancel))
                .setTitleText(getString(R.string.main_feedback_wx_title))
                .setListener(new UpgradeDialog.UpgradeListener() {
                    @Override
                    public void onConfirm(UpgradeDialog dialog) {
                        // Clears the clipboard, then copies the configured WeChat id. If the
                        // com.tencent.mm package is installed it is started through its launch
                        // intent; otherwise a toast is shown. A null package manager or launch
                        // intent only skips the launch, and the copied id stays on the clipboard.
                        ClipboardUtil.clearClipboard(SettingActivity.this);
                        ClipboardUtil.copyToClipboard(SettingActivity.this, ConfigHelper.getInstance().getWechat());
                        if (PackageUtils.isPackageInstalled("com.tencent.mm")) {
                            PackageManager packageManager = getPackageManager();
                            if (null != packageManager) {
                                Intent intent = packageManager.getLaunchIntentForPackage("com.tencent.mm");
                                if (null != intent) {
                                    startActivity(intent);
                                }
                            }
                        } else {
                            showToast(getString(R.string.main_setting_customer_wx_tips));
                        }

                    }

                    @Override
                    public void onCancel(UpgradeDialog dialog) {
                    }
                })
                .show();
    }

    /**
     * The feedback activity is opened before the back icon, translucency and nickname are set.
     */
    private void setupFeedback() {
        FeedbackAPI.openFeedbackActivity();
        // 自定义返回按钮样式
        FeedbackAPI.setBackIcon(R.drawable.base_back_selector);
        FeedbackAPI.setTranslucent(false);

        // Nickname sent with feedback: the part of the user id after '-', plus a -1/-0 flag
        String userId = LoginRouter.getUserCode();
        if (TextUtils.isEmpty(userId)) {
            String androidId = DeviceInfo.getAndroidId(SettingActivity.this, "");
            FeedbackAPI.setUserNick(androidId);
        } else {
            String useNick;
            // Example: "ab-123" splits to ["ab", "123"], giving "123", so a guest is "123-1" and
            // others "123-0". "a-b-c" keeps only "b". "ab-" splits to one element because split
            // drops trailing empty strings, so the whole code is kept. An empty code takes the
            // Android id branch above, which adds no suffix.
            if (userId.contains("-")) {
                String[] userStr = userId.split("-");
                if (userStr.length >= 2) {
                    useNick = userStr[1];
                } else {
                    useNick = userId;
                }
            } else {
                useNick = userId;
            }

            if (LoginRouter.isGuest()) {
                useNick += "-1";
            } else {
                useNick += "-0";
            }

            FeedbackAPI.setUserNick(useNick);
        }
    }

    /**
     * The logged-in branch shows the account row, the id text and logout. The id text is the
     * main_setting_id_num string filled with getUserCodeV2. The logged-out branch hides all four
     * views.
     */
    private void refreshAccountViews() {
        if (LoginRouter.isLoggedIn()) {
            String userId = LoginRouter.getUserCode();
            userCodeLayout.setVisibility(TextUtils.isEmpty(userId) ? View.GONE : View.VISIBLE);
            // The ID row shows getUserCodeV2(), not getUserCode(). The copy click puts that same
            // value on the clipboard.
            String copySpanText = getString(R.string.main_setting_id_num, LoginRouter.getUserCodeV2());
            userCodeText.setText(copySpanText);
            userCodeText.setVisibility(View.VISIBLE);
            logoutView.setVisibility(View.VISIBLE);
            accountLayout.setVisibility(View.VISIBLE);
            userCodeLayout.setVisibility(View.VISIBLE);
        } else {
            accountLayout.setVisibility(View.GONE);
            userCodeText.setVisibility(View.GONE);
            logoutView.setVisibility(View.GONE);
            userCodeLayout.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        logoutView = findViewById(R.id.setting_log_out);
        logoutView.setOnClickListener(this);
        RelativeLayout feedbackViews = findViewById(R.id.setting_feedback_layout);
        // The feedback row is hidden on channels containing "cutout_vivo" and also on the Huawei
        // cutout channel. Its click listener is attached only when the vivo check lets it show.
        if (ChannelUtils.getChannel().contains("cutout_vivo")) {
            feedbackViews.setVisibility(View.GONE);
        } else {
            feedbackViews.setVisibility(View.VISIBLE);
            feedbackViews.setOnClickListener(this);
        }
        if (ChannelUtils.isHuaweiCutoutChannel()) {
            feedbackViews.setVisibility(View.GONE);
        }
        ImageView closeView = findViewById(R.id.setting_close);
        RelativeLayout protocolViews = findViewById(R.id.setting_protocol_layout);
        RelativeLayout privacyViews = findViewById(R.id.setting_privacy_layout);
        RelativeLayout aboutViews = findViewById(R.id.setting_about_layout);
        accountLayout = findViewById(R.id.setting_account_layout);
        promotionLayout = findViewById(R.id.setting_promotion_ambassador_layout);
        userCodeText = findViewById(R.id.setting_user_code);
        TextView customerTxt = findViewById(R.id.setting_customer_txt);
        userCodeLayout = findViewById(R.id.setting_user_code_layout);
        customerTxt.setOnClickListener(this);
        protocolViews.setOnClickListener(this);
        privacyViews.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        promotionLayout.setOnClickListener(this);
        aboutViews.setOnClickListener(this);
        closeView.setOnClickListener(this);
        userCodeLayout.setOnClickListener(this);
        RelativeLayout cooperateLayout = findViewById(R.id.setting_cooperate_layout);
        cooperateLayout.setOnClickListener(this);
        // The cooperation row is shown only when the config is not a cutout type and a cooperation
        // URL is set. Its listener is bound in both cases, but a gone view gets no clicks.
        if (!ConfigHelper.getInstance().isCutoutType() && !TextUtils.isEmpty(ConfigHelper.getInstance().getCooperateUrl())) {
            cooperateLayout.setVisibility(View.VISIBLE);
        } else {
            cooperateLayout.setVisibility(View.GONE);
        }
        refreshAccountViews();
    }

    /**
     * Opens the screen with a slide-in from the right, which pairs with the slide-out in
     * onBackPressed. It always returns 1.
     */
    public static int launch(FragmentActivity activity) {
        Intent intent = new Intent(activity, SettingActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.main_right_in, R.anim.main_silent);
        return 1;
    }

    private void showLogoutDialog() {
        TwoButtonDialog.create(this).setContentText(getString(R.string.main_setting_logout_content))
                .setCancelText(getString(R.string.main_setting_logout_cancel))
                .setConfirmText(getString(R.string.main_setting_logout_sure))
                .setListener(new TwoButtonDialog.TwoButtonListener() {
                    @Override
                    public void onCancel(TwoButtonDialog dialog) {
                    }

                    @Override
                    public void onConfirm(TwoButtonDialog dialog) {
                        // Cancel does nothing; only confirm calls logout.
                        LoginRouter.logout();
                    }
                }).show();
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        EventBusUtil.register(this);
        initViews();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set right after the back handling so this slide-out replaces the default exit
        // transition. The close button also goes through here, so it gets the same animation.
        overridePendingTransition(R.anim.main_silent, R.anim.main_right_out);
    }

    @Override
    public void onClick(View v) {
        // Every view given this activity as its click listener in initViews is dispatched here by
        // its id.
        int i = v.getId();
        if (i == R.id.setting_close) {
            onBackPressed();
        } else if (i == R.id.setting_about_layout) {
            DakaCamAboutActivity.start(this);
        } else if (i == R.id.setting_account_layout) {
            // Logged-out users are sent to the login instead of account management.
            if (LoginRouter.isLoggedIn()) {
                DakaCamAccountManagerActivity.start(this);
            } else {
                LoginRouter.showLogin(this);
            }
        } else if (i == R.id.setting_protocol_layout) {
            String agreementUrl = ConfigHelper.getInstance().getAgreementUrl();
            // A URL from remote config takes priority. A null or empty value falls back to the
            // built-in AppUrls page, and the privacy row below follows the same rule.
            WebViewActivity.startActivity(this, TextUtils.isEmpty(agreementUrl) ? AppUrls.getUserAgreementUrl() : agreementUrl, getString(R.string.main_setting_agreement));
        } else if (i == R.id.setting_privacy_layout) {
            String privacyUrl = ConfigHelper.getInstance().getPrivacyUrl();
            WebViewActivity.startActivity(this, TextUtils.isEmpty(privacyUrl) ? AppUrls.getPrivacyPolicyUrl() : privacyUrl, getString(R.string.main_setting_privacy));
        } else if (i == R.id.setting_customer_txt) {
            showContactDialog();
        } else if (i == R.id.setting_user_code_layout) {
            // Clears the clipboard before copying and confirms the copy with a long toast.
            ClipboardUtil.clearClipboard(this);
            ClipboardUtil.copyToClipboard(this, LoginRouter.getUserCodeV2());
            showLongToastById(R.string.main_setting_copy_success);
        } else if (i == R.id.setting_log_out) {
            showLogoutDialog();
        } else if (i == R.id.setting_feedback_layout) {
            setupFeedback();
        } else if (i == R.id.setting_cooperate_layout) {
            String cooperateUrl = ConfigHelper.getInstance().getCooperateUrl();
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(cooperateUrl);
            intent.setData(content_url);
            // Prefers an external app that can view the URL, offered through a chooser. When no
            // activity resolves the intent, the URL opens in the in-app WebView instead.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(intent, getString(R.string.main_setting_cooperate_tips)));
            } else {
                WebViewActivity.startActivity(this, cooperateUrl, getString(R.string.main_setting_cooperate));
            }
        } else if (i == R.id.setting_promotion_ambassador_layout) {
            // Opens the configured recruitment URL in the in-app WebView, with no fallback URL.
            WebViewActivity.startActivity(this, ConfigHelper.getInstance().getRecruitUrl(), getString(R.string.main_setting_promotion_ambassador));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initViews(Bundle), so receiveLoginResp stops receiving
        // events once the activity is destroyed.
        EventBusUtil.unregister(this);
    }

    @Override
    protected boolean shouldUseImmersiveMode() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dakacam_activity_setting;
    }

    /**
     * Re-applies the logged-in or logged-out layout on the main thread, since refreshAccountViews
     * changes the visibility of views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveLoginResp(BaseLoginResultEvent baseLoginResultEvent) {
        refreshAccountViews();
    }
}
