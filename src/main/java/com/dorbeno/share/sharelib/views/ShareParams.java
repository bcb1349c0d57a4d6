package com.dorbeno.share.sharelib.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dorbeno.share.R;
import com.syridor.common.ResUtil;

import java.util.List;

/**
 * Share options with chainable setters. Each setter returns this.
 */
public class ShareParams {

    public Activity activity;
    // 分享的标题
    public String title;
    // 分享的内容
    public String content;
    // 回调
    public ShareCallback listener;
    // 是否全屏显示
    public boolean fullScreen = false;
    public boolean cancelable = true;
    // 分享的目标地址
    public String targetUrl;
    public String appId;
    public String showLogo;

    /**
     * One of the MODE_ constants below. 0 is MODE_DEFAULT.
     */
    public int mode = 0;
    public boolean logoVisible = false;
    public String subtitle;

    public String imageUrl;
    public Bitmap bitmap;

    public List<String> shareTypes;
    public boolean showTitle = false;

    public ShareParams setTitle(String title) {
        // A null or empty title falls back to the share_title_default string resource.
        if (!TextUtils.isEmpty(title)) {
            this.title = title;
        } else {
            this.title = ResUtil.getStringRes(R.string.share_title_default);
        }
        return this;
    }

    public ShareParams setContent(String content) {
        this.content = content;
        return this;
    }

    public ShareParams setListener(ShareCallback listener) {
        this.listener = listener;
        return this;
    }

    public ShareParams setShareTypes(List<String> shareTypes) {
        this.shareTypes = shareTypes;
        return this;
    }

    public ShareParams setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        return this;
    }

    public ShareParams setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareParams setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public static final int MODE_DEFAULT = 0;
    public static final int MODE_MINI_PROGRAM = 1;
    public static final int MODE_WEB_PAGE = 2;
    public static final int MODE_IMAGE_TEXT = 3;
    
    public ShareParams setMode(int mode) {
        this.mode = mode;
        return this;
    }

    /**
     * Sets logoVisible. The showLogo field is written by setMiniProgramPath instead.
     */
    public ShareParams setShowLogo(boolean logoVisible) {
        this.logoVisible = logoVisible;
        return this;
    }

    /**
     * The path is stored in the showLogo field.
     */
    public ShareParams setMiniProgramPath(String showLogo) {
        this.showLogo = showLogo;
        return this;
    }

    public ShareParams setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public ShareParams setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public ShareParams setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    /**
     * True only for MODE_MINI_PROGRAM. Every other mode value gives false.
     */
    public boolean isMiniProgram() {
        return mode == MODE_MINI_PROGRAM;
    }

    public ShareParams setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        return this;
    }

    public ShareParams setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public int getMode() {
        return mode;
    }

    public List<String> getShareTypes() {
        return shareTypes;
    }

    public ShareParams setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }
}
