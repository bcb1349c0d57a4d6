/*
 * Shows the privacy consent dialog and records agreement in the default cache under a key tied to
 * the privacy version. showPrivacyDialog builds the message from a string resource by putting the
 * policy and agreement link texts in place of the configured placeholder. It colors both texts and
 * makes them open their URLs in WebViewActivity. Confirming marks agreement and calls
 * onResult(true). Cancelling opens a second warning dialog built the same way: its confirm button
 * also marks agreement, and its exit button calls onAgree. isPrivacyAgreed reads the flag that
 * markPrivacyAgreed writes.
 */
package com.ks.base.privacy;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.ks.base.R;
import com.ks.base.config.ConfigHelper;
import com.ks.base.http.AppUrls;
import com.ks.base.ui.WebViewActivity;
import com.ks.base.utils.BrandUtils;
import com.ks.base.utils.FileUtils;
import com.ks.base.utils.JsonUtils;
import com.ks.base.views.dialog.PrivacyDialog;
import com.syridor.common.ApplicationHolder;

import app.cache.CacheUtil;

public class PrivacyDialogHelper {

    /**
     * Built once when the class loads, so the asset is read only then. For version 2 the key ends
     * in 2, so raising the version in the asset makes an earlier agreement read as false. A failed
     * read gives the suffix -1.
     */
    public static String alreadyAgreedKey = "alread_agree_privacy_" + getPrivacyVersion();

    /**
     * Second-step dialog shown after the first one is cancelled. It returns silently if the
     * activity is no longer alive and reports onError when no warning config was given.
     */
    private static void showPrivacyWarningDialog(final Activity activity, final MainPrivacyUIConfig privacyUIConfig, final PrivacyCallback callback) {
        if (!ApplicationHolder.isActivityAlive(activity)) {
            return;
        }
        if (privacyUIConfig == null) {
            if (callback != null) {
                callback.onError("隐私协议发生错误");
            }
            return;
        }
        String content = activity.getString(R.string.main_privacy_warning_content);
        String title = activity.getString(R.string.base_dialog_tip);
        // Only the placeholder comes from the config; the title, message and link texts come from
        // string resources.
        String replaceHolder = privacyUIConfig.replaceHolder;
        String privacyText = activity.getString(R.string.main_privacy_policy);
        String agreementText = activity.getString(R.string.main_privacy_user_agreement);
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(replaceHolder) || TextUtils.isEmpty(privacyText)) {
            if (callback != null) {
                callback.onError("隐私协议发生错误");
            }
            return;
        }
        // replaceFirst treats the placeholder as a regular expression, and the message needs it
        // twice: the first match becomes the policy text and the second the agreement text.
        // Example: "See XX and XX." with "Privacy" and "Terms" gives privacyIndex 4. "See Privacy
        // and Terms." then gives agreementIndex 16, so the spans cover 4 to 11 and 16 to 21.
        content = content.replaceFirst(replaceHolder, privacyText);
        // indexOf finds the first occurrence, so if the policy text also appears earlier in the
        // message, the span lands there.
        int privacyIndex = content.indexOf(privacyText);
        content = content.replaceFirst(replaceHolder, agreementText);
        int agreementIndex = content.indexOf(agreementText);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
        // An unparseable clickTextColor throws out of this method before any dialog is shown or
        // callback is called.
        int textColor = Color.parseColor(privacyUIConfig.clickTextColor);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(textColor), privacyIndex, privacyIndex + privacyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(textColor), agreementIndex, agreementIndex + agreementText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Each link range gets both a color span and a LinkSpan. Tapping it opens the URL from
        // ConfigHelper or the AppUrls fallback, titled with a separate resource string.
        spannableStringBuilder.setSpan(new LinkSpan(getPrivacyUrl(), activity.getString(R.string.main_privacy)), privacyIndex, privacyIndex + privacyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new LinkSpan(getUserAgreementUrl(), activity.getString(R.string.main_userProtocol)), agreementIndex, agreementIndex + agreementText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        PrivacyDialog.create(activity)
                .setTitleText(title)
                .setCancelText(activity.getString(R.string.main_privacy_exit))
                .setConfirmText(activity.getString(R.string.main_privacy_positive_btn))
                .setContentText(spannableStringBuilder)
                .setListener(new PrivacyDialog.PrivacyListener() {
                    @Override
                    public void onConfirm(PrivacyDialog dialog) {
                        // Agreement is marked before the callback, so isPrivacyAgreed already
                        // returns true inside onResult.
                        markPrivacyAgreed();
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    }

                    @Override
                    public void onCancel(PrivacyDialog dialog) {
                        // Nothing is stored on exit, so isPrivacyAgreed stays false.
                        if (callback != null) {
                            callback.onAgree();
                        }
                    }
                })
                .show();
    }

    /**
     * Returns 1 once the dialog is shown and 0 when it reports onError instead. A missing entity
     * or main UI config fails at once, while a missing warning config fails only later, when the
     * user cancels.
     */
    public static int showPrivacyDialog(final Activity activity, final MainPrivacyEntity entity, final PrivacyCallback callback) {
        if (entity == null || entity.privacyUIConfig == null) {
            if (callback != null) {
                callback.onError("隐私协议发生错误");
            }
            return 0;
        }
        String content = activity.getString(R.string.main_privacy_content);
        // When BrandUtils.isXiaomi is true a separate message resource is used, and the same
        // placeholder rules apply to it.
        if (BrandUtils.isXiaomi()) {
            content = activity.getString(R.string.main_privacy_content_xiaomi);
        }
        String replaceHolder = entity.privacyUIConfig.replaceHolder;
        String privacyText = activity.getString(R.string.main_privacy_policy);
        String agreementText = activity.getString(R.string.main_privacy_user_agreement);
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(replaceHolder) || TextUtils.isEmpty(privacyText)) {
            if (callback != null) {
                callback.onError("隐私协议发生错误");
            }
            return 0;
        }
        // Same substitution as in the warning dialog: the first match gets the policy text and the
        // second the agreement text.
        content = content.replaceFirst(replaceHolder, privacyText);
        int privacyIndex = content.indexOf(privacyText);
        content = content.replaceFirst(replaceHolder, agreementText);
        int agreementIndex = content.indexOf(agreementText);
        int textColor = Color.parseColor(entity.privacyUIConfig.clickTextColor);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(textColor), privacyIndex, privacyIndex + privacyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(textColor), agreementIndex, agreementIndex + agreementText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new LinkSpan(getPrivacyUrl(), activity.getString(R.string.main_privacy)), privacyIndex, privacyIndex + privacyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new LinkSpan(getUserAgreementUrl(), activity.getString(R.string.main_userProtocol)), agreementIndex, agreementIndex + agreementText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        PrivacyDialog.create(activity)
                .setTitleText(activity.getString(R.string.main_privacy_title))
                .setCancelText(activity.getString(R.string.main_privacy_negative_btn))
                .setConfirmText(activity.getString(R.string.main_privacy_positive_btn))
                .setContentText(spannableStringBuilder)
                .setListener(new PrivacyDialog.PrivacyListener() {
                    @Override
                    public void onConfirm(PrivacyDialog dialog) {
                        markPrivacyAgreed();
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    }

                    @Override
                    public void onCancel(PrivacyDialog dialog) {
                        // Cancelling reports nothing by itself; it opens the warning dialog with
                        // the entity's warning config, and that dialog decides which callback
                        // runs.
                        showPrivacyWarningDialog(activity, entity.privacyWarningUIConfig, callback);
                    }
                })
                .show();
        return 1;
    }

    /**
     * False until markPrivacyAgreed has run under the current version's key.
     */
    public static boolean isPrivacyAgreed() {
        return CacheUtil.getBooleanFromDefault(alreadyAgreedKey, false);
    }

    /**
     * Prefers the URL from ConfigHelper and falls back to AppUrls when that URL is empty or null.
     */
    private static String getPrivacyUrl() {
        String url = ConfigHelper.getInstance().getPrivacyUrl();
        return TextUtils.isEmpty(url) ? AppUrls.getPrivacyPolicyUrl() : url;
    }

    /**
     * Same fallback rule as getPrivacyUrl, for the user agreement.
     */
    private static String getUserAgreementUrl() {
        String url = ConfigHelper.getInstance().getAgreementUrl();
        return TextUtils.isEmpty(url) ? AppUrls.getUserAgreementUrl() : url;
    }

    /**
     * Reads privacy_properties2.json from the assets and returns its privacyVersion. Any failure,
     * including a null parse result, is printed and gives -1.
     */
    public static int getPrivacyVersion() {
        try {
            String json = FileUtils.readAssetText(ApplicationHolder.getApplication(), "privacy_properties2.json");
            MainPrivacyEntity entity = JsonUtils.fromJson2(json, MainPrivacyEntity.class);
            return entity.privacyVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Writes under the key fixed at class load, and isPrivacyAgreed reads only that key, so an
     * agreement stored under an older version's key does not count.
     */
    public static void markPrivacyAgreed() {
        CacheUtil.putBooleanToDefault(alreadyAgreedKey, true);
    }

    /**
     * Clickable span that holds a URL and page title and opens them in WebViewActivity from the
     * tapped view's context.
     */
    private static class LinkSpan extends ClickableSpan {

        public String url;
        public String title;

        public LinkSpan(String url, String title) {
            this.url = url;
            this.title = title;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Sets only the color; because super is not called, ClickableSpan's default underline
            // and link color are not applied.
            ds.setColor(Color.parseColor("#f71337"));
        }

        @Override
        public void onClick(View widget) {
            WebViewActivity.startActivity(widget.getContext(), url, title);
        }
    }
}
