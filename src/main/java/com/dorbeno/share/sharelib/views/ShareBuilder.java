/*
 * Mutable holder of share-board options, filled through chained setters or through its public
 * fields and turned into a ShareBoardDialog by build. build hands the builder object itself to the
 * dialog rather than copying values out of it.
 */
package com.dorbeno.share.sharelib.views;

import android.app.Activity;

import com.syridor.common.VideoLogger;

public class ShareBuilder {
    public Activity activity;
    public boolean showLoading = false;
    public boolean finishAfter = true;
    public boolean allowCopy = false;
    public boolean enableCallback = true;
    public boolean forceImage = false;
    public String text;
    public ContentSource contentSource;
    public PlatformSelector platformSelector;

    /**
     * Returns null after a warning log when no activity is set or the activity is finishing, so
     * callers must check the result before using it.
     */
    public ShareBoardDialog build() {
        if (activity == null || activity.isFinishing()) {
            VideoLogger.warn("share build acitivity is null");
            return null;
        }
        return new ShareBoardDialog(activity, this);
    }

    public PlatformSelector getPlatformSelector() {
        return platformSelector;
    }

    public ShareBuilder setPlatformSelector(PlatformSelector platformSelector) {
        this.platformSelector = platformSelector;
        return this;
    }

    public ContentSource getContentSource() {
        return contentSource;
    }

    /**
     * Unlike the other setters, this returns nothing, so it cannot be chained.
     */
    public void setContentSource(ContentSource contentSource) {
        this.contentSource = contentSource;
    }

    public ShareBuilder setForceImage(boolean forceImage) {
        this.forceImage = forceImage;
        return this;
    }

    public ShareBuilder setAllowCopy(boolean allow) {
        this.allowCopy = allow;
        return this;
    }

    public ShareBuilder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public ShareBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public ShareBuilder setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
        return this;
    }

    public ShareBuilder setFinishAfter(boolean finish) {
        this.finishAfter = finish;
        return this;
    }

    public ShareBuilder setEnableCallback(boolean enable) {
        this.enableCallback = enable;
        return this;
    }

    public interface ContentSource {
        String getContent();
    }

    /**
     * Channel codes as TemplateShareAction uses them (1, 2 and 6). The share board passes its own
     * codes to onSelect instead: 1 WeChat, 3 moments, 4 Douyin.
     */
    public interface PlatformSelector {

        /**
         * Six codes are defined, but ShareHelper.toPlatform maps only 1 and 3 and treats every
         * other code as WeChat.
         */
        int WECHAT = 1;
        int WECHAT_CIRCLE = 2;
        int QQ = 3;
        int SINA_WEIBO = 4;
        int QQ_ZONE = 5;
        int DOU_YIN = 6;

        void onSelect(int shareCode);
    }
}
