/*
 * Static entry points that route a ShareParams into TemplateShareAction: directly, after saving a
 * bitmap through SaveBitmapTask, or after downloading an image with ShareImageDownloader. A
 * clipboard copy reports to the params listener. shareByType turns a board code into a platform
 * and delegates to shareImage.
 */
package com.dorbeno.share.sharelib.views;

import android.widget.Toast;

import com.dorbeno.share.R;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.ClipboardUtil;
import com.syridor.common.ResUtil;

import java.io.File;

public class ShareHelper {
    public static void shareByType(int shareCode, ShareParams params) {
        // params.appId fills the imageUrl argument, which shareImage later forwards as the image
        // URL for the share.
        shareImage(params, params.appId, toPlatform(shareCode));
    }

    public static void shareTemplate(ShareParams params, SharePlatform platform) {
        // No file is passed, so in image mode TemplateShareAction must look up params.mediaUrl
        // through the image cache itself.
        TemplateShareAction.share(
                params.activity,
                platform,
                params.title,
                params.imageUrl,
                params.mediaUrl,
                null,
                params.getMode(),
                params.targetUrl,
                params.content,
                params.subtitle,
                params.hashTags,
                params.listener);
    }


    /**
     * Code 1 and any unknown code give WeChat, and only 3 gives moments; for example, 2 also
     * yields WeChat.
     */
    private static SharePlatform toPlatform(int shareCode) {
        if (shareCode == ShareBuilder.PlatformSelector.WECHAT) {
            return SharePlatform.WECHAT;
        } else if (shareCode == 3) {
            return SharePlatform.WECHAT_CIRCLE;
        }
        return SharePlatform.WECHAT;
    }

    public static void copyToClipboard(final ShareParams params, String url, SharePlatform platform) {
        // Nothing happens, and no callback fires, when the activity is no longer alive.
        if (ApplicationHolder.isActivityAlive(params.activity)) {
            if (ClipboardUtil.copyToClipboard(params.activity, url)) {
                Toast.makeText(ApplicationHolder.getApplication(), ResUtil.getStringRes(R.string.copy_success), Toast.LENGTH_SHORT).show();
                ShareCallback copyListener = params.listener;
                if (copyListener != null) {
                    copyListener.onSuccess(platform);
                }
            } else {
                // A failed copy reports onError without showing a toast.
                ShareCallback copyListener = params.listener;
                if (copyListener != null) {
                    copyListener.onError(platform);
                }
            }
        }
    }

    public static void shareImage(final ShareParams params,
                                      final String imageUrl,
                                      final SharePlatform platform) {
        // Only image shares without a bitmap download the image. Every other case goes
        // through SaveBitmapTask, even when the bitmap is null, and a null bitmap there gives a
        // null file.
        boolean isCollect = true;
        if (params.isImageMode()) {
            if (params.isImageMode() && params.bitmap == null) {
                isCollect = false;
            }
        }
        if (isCollect) {
            new SaveBitmapTask(
                    params.activity,
                    platform,
                    params.title,
                    params.imageUrl,
                    imageUrl,
                    params.listener,
                    params
            ).execute(params.bitmap);
        } else {
            new ShareImageDownloader(params.activity, params.imageUrl, new ShareImageDownloader.DownloadCallback() {
                @Override
                public void onSuccess(File file) {
                    // The downloaded file is passed as imgFile, so image mode shares it directly.
                    TemplateShareAction.share(
                            params.activity, platform, params.title, params.imageUrl, imageUrl,
                            file, params.getMode(), params.targetUrl, params.content, params.subtitle, params.hashTags, params.listener);
                }

                @Override
                public void onFailure() {
                    // On download failure only a toast is shown, and the listener receives no
                    // callback.
                    Toast.makeText(ApplicationHolder.getApplication(), ResUtil.getStringRes(R.string.share_img_fail), Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

}
