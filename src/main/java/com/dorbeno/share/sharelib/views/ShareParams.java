/*
 * Holds everything one share request needs, from the activity and callback to title, text, target
 * URL and media. Setters return this, so a request can be built in one chained expression, and the
 * fields stay public for direct reads. mode selects the kind of content through the MODE_
 * constants, and getMode and isImageMode read it back.
 */
package com.dorbeno.share.sharelib.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dorbeno.share.R;
import com.syridor.common.ResUtil;

import java.util.List;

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
    /**
     * cancelable starts true, while fullScreen, showLogo and showTitle start false until their
     * setters change them.
     */
    public boolean cancelable = true;
    // 分享的目标地址
    public String targetUrl;
    public String appId;
    public String mediaUrl;

    /**
     * One of the MODE_ constants below. 0 is MODE_WEB_PAGE.
     */
    public int mode = 0;
    public boolean showLogo = false;
    public String subtitle;

    public String imageUrl;
    public Bitmap bitmap;

    public List<String> hashTags;
    public boolean showTitle = false;

    /**
     * A null or empty title is replaced by the share_title_default string, so title is set after
     * this call. The other setters store their values exactly as given, null included.
     */
    public ShareParams setTitle(String title) {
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

    public ShareParams setHashTags(List<String> hashTags) {
        this.hashTags = hashTags;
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

    /**
     * Plain int codes rather than an enum; setMode accepts any int, and isImageMode recognises
     * only 1.
     */
    public static final int MODE_WEB_PAGE = 0;
    public static final int MODE_IMAGE = 1;
    public static final int MODE_PLAIN_TEXT = 2;
    public static final int MODE_VIDEO = 3;
    
    public ShareParams setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public ShareParams setShowLogo(boolean showLogo) {
        this.showLogo = showLogo;
        return this;
    }

    /**
     * Stores the media path or URL that is shared, e.g. the video file for Douyin, in mediaUrl.
     */
    public ShareParams setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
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
     * True only for MODE_IMAGE. Every other mode value gives false.
     */
    public boolean isImageMode() {
        return mode == MODE_IMAGE;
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

    public List<String> getHashTags() {
        return hashTags;
    }

    public ShareParams setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }
}
