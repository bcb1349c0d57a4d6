/*
 * Lets the user paste or confirm a video link and hands the trimmed text to a DialogCallback. On
 * creation the dialog sizes itself to the screen width minus 76 dp and blocks both back-key and
 * outside-touch cancel. It prefills the input when readClipboardUrl accepts the clipboard text,
 * then wires the buttons. Confirm stores the text under cache_last_clipboard, so the same
 * clipboard text is not prefilled next time, and the guide link opens ExtractGuideDialog on top.
 */
package com.ks.videoedit.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ks.base.service.AppServiceHelper;
import com.ks.base.utils.DensityUtils;
import com.ks.base.utils.ScreenUtils;
import com.ks.base.views.dialog.BaseDialog;
import com.ks.base.views.dialog.DialogCallback;
import com.ks.videoedit.R;
import com.ks.videoedit.VideoEditUtils;
import com.syridor.common.ClipboardUtil;
import com.syridor.common.VideoLogger;

import app.cache.CacheUtil;

import java.util.List;

public class ExtractVideoDialog extends BaseDialog {
    private TextView guideLinkView;
    private TextView confirmButton;
    private ImageView clearButton;
    private EditText urlInput;
    private DialogCallback listener;
    @Nullable
    private String pendingUrl;

    public ExtractVideoDialog(@NonNull Context context) {
        super(context, R.style.Base_CustomDialogTransparent);
    }

    public static ExtractVideoDialog create(Context context) {
        return new ExtractVideoDialog(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For example, on a screen 1080 px wide where 76 dp converts to 228 px, the dialog is 852
        // px wide.
        int width = ScreenUtils.getScreenWidth() - DensityUtils.dpToPx(getContext(), 76);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.dakacam_custom_dialog_extract_video, null), params);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        bindViews();
        bindListeners();
    }

    private void bindViews() {
        guideLinkView = findViewById(R.id.guide_link_layout);
        confirmButton = findViewById(R.id.clipboard_confirm);
        clearButton = findViewById(R.id.enter_url_clear);
        urlInput = findViewById(R.id.editText_video_txt);
        // Confirm is enabled here directly because setText runs before bindListeners adds the
        // TextWatcher.
        CharSequence url = readClipboardUrl();
        if (!TextUtils.isEmpty(url)) {
            urlInput.setText(url);
            confirmButton.setEnabled(true);
        }
    }

    /**
     * Returns the clipboard text only if it passes each filter in turn, and an empty string
     * otherwise, so callers need no null check. The text must be non-empty and differ from the
     * value cached under cache_last_clipboard. The platform list from AppServiceHelper must be
     * non-empty, and the text must match the link check of a platform whose key is in that list.
     * For example, a Bilibili link is accepted only when the list contains bilibili.
     */
    @NonNull
    private CharSequence readClipboardUrl() {
        CharSequence url = ClipboardUtil.getClipboardText(getActivity());
        if (TextUtils.isEmpty(url)) {
            VideoLogger.logObject("自定义：-剪-贴-板-为-空");
            return "";
        }
        CharSequence lastUrl = CacheUtil.getStringValue("cache_last_clipboard");
        if (TextUtils.equals(url, lastUrl)) {
            VideoLogger.logObject("自定义：-剪-贴-板-文-字与-上-次-一样-");
            return "";
        }
        // blockedList acts as the set of platforms to accept: a key being present enables that
        // platform's link check.
        final List<String> blockedList = AppServiceHelper.getPlatformIcons();
        if (blockedList == null || blockedList.isEmpty()) {
            VideoLogger.logObject("自定义：-云-控-任-意-平-台-都-不-支-持-");
            return "";
        }
        if (blockedList.contains("douyin") && VideoEditUtils.isDouyinLink(url)) {
            VideoLogger.logObject("自定义：-检-测-到-抖-音-链-接-");
            return url;
        } else if (blockedList.contains("kuaishou") && VideoEditUtils.isKuaishouLink(url)) {
            VideoLogger.logObject("自定义：-检-测-到-快-手-链接-");
            return url;
        } else if(blockedList.contains("xiaohongshu") && VideoEditUtils.isXiaohongshuLink(url)){
            VideoLogger.logObject("自定义：-检-测-到-小-红-书-链-接-");
            return url;
        } else if(blockedList.contains("bilibili") && VideoEditUtils.isBilibiliLink(url)){
            VideoLogger.logObject("自定义：-检-测-到-B-站-链-接-");
            return url;
        }
        VideoLogger.logObject("自定义：-未-检-测-到-可-支-持-平-台-");
        return "";
    }

    private void bindListeners() {
        findViewById(R.id.clipboard_cancel).setOnClickListener(this::onCancelClick);
        confirmButton.setOnClickListener(this::onConfirmClick);
        clearButton.setOnClickListener(this::onClearClick);
        urlInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The length check counts spaces, so whitespace-only text enables confirm, and
                // onConfirmClick then delivers an empty string.
                confirmButton.setEnabled(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        guideLinkView.setOnClickListener(this::onGuideLinkClick);
    }

    private void onClearClick(View v) {
        urlInput.setText("");
    }

    private void onConfirmClick(View v) {
        // The cache is written and the callback runs only when a listener was set; without one,
        // confirm just closes the dialog.
        dismiss();
        if (listener != null) {
            String inputUrl = urlInput.getText().toString().trim();
            CacheUtil.putStringToDefault("cache_last_clipboard", inputUrl);
            listener.onResult(inputUrl);
        }
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    private void onGuideLinkClick(View v) {
        ExtractGuideDialog.create(context)
                .show();
    }

    public ExtractVideoDialog setListener(DialogCallback listener) {
        this.listener = listener;
        return this;
    }
}
