/*
 * Exposes the share module as an ARouter service that implements IShareService over the
 * ShareSdkManager singleton, ShareHelper and the share dialogs. shareText builds a
 * ShareBoardDialog whose channel selector routes the chosen int to Douyin video sharing, WeChat
 * friend sharing or a WeChat-moments dialog, then posts a ShareResultEvent on the event bus. Each
 * shareText call also ties ShareSdkManager's release to the activity's destruction. The other
 * methods forward login, link sharing, image sharing, install checks and pre-order payment to
 * ShareSdkManager or ShareHelper.
 */
package com.dorbeno.share;

import wechat.ShareSdkManager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ks.base.entity.PreOrderInfo;
import com.ks.base.event.ShareResultEvent;
import com.ks.base.service.IShareService;
import com.ks.base.views.dialog.DialogCallback;
import com.dorbeno.share.sharelib.bean.ShareTextObject;
import com.dorbeno.share.sharelib.views.SharePlatform;
import com.dorbeno.share.sharelib.views.ShareHelper;
import com.dorbeno.share.sharelib.views.ShareBuilder;
import com.dorbeno.share.sharelib.views.ShareBoardDialog;
import com.dorbeno.share.sharelib.views.ShareParams;
import com.dorbeno.share.sharelib.views.ShareWxCircleDialog;
import com.syridor.common.EventBusUtil;

import java.util.ArrayList;

@Route(path = "/share/service")
public class ShareServiceImpl implements IShareService {
    @Override
    public void init(Context context) {

    }

    @Override
    public boolean requestWeChatLogin() {
        return ShareSdkManager.getInstance().requestWeChatLogin();
    }

    @Override
    public void shareText(final FragmentActivity activity, final String content, boolean onlyText) {
        // When onlyText is false, copying and forced image are both enabled; when it is true, both
        // are disabled. The selector lambda captures activity and content, so the chosen channel
        // int is routed with the same text.
        ShareBuilder shareBuilder = new ShareBuilder()
                .setActivity(activity)
                .setAllowCopy(!onlyText)
                .setForceImage(!onlyText)
                .setPlatformSelector(platform -> onShareChannelSelected(activity, content, platform))
                .setShowLoading(false)
                .setFinishAfter(true);

        ShareBoardDialog dialog = shareBuilder.build();
        // The dialog is shown only when build returned a non-null dialog whose hasShareTargets is
        // true, but the observer below is registered either way.
        if (dialog != null && dialog.hasShareTargets()) {
            dialog.show();
        }
        // Every shareText call adds its own observer, and each observer passes every lifecycle
        // event to onOwnerDestroy, which acts only on ON_DESTROY.
        activity.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                onOwnerDestroy(source, event);
            }
        });
    }

    private static void onOwnerDestroy(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            ShareSdkManager.getInstance().release();
        }
    }

    private void onShareChannelSelected(final FragmentActivity activity, String content, int channel) {
        shareToChannel(activity, content, channel);
    }

    private void shareToChannel(final FragmentActivity activity, String content, int channel) {

        // Channels are matched as plain ints. 4 shares content to Douyin as a video URL, 1 sends
        // it to a WeChat friend and 3 shows the moments dialog. Any other value shares nothing but
        // still reaches the event post below.
        if (channel == 4) {

            ShareParams shareParams = new ShareParams();

            shareParams
                    .setActivity(activity)
                    .setMediaUrl(content)
                    .setHashTags(new ArrayList<>())
                    .setMode(ShareParams.MODE_VIDEO);
            ShareHelper.shareTemplate(shareParams, SharePlatform.DOU_YIN);

        } else if (channel == 1) {
            ShareSdkManager.getInstance().shareToWeChatFriend(activity, content);
        } else if (channel == 3) {
            ShareWxCircleDialog.newInstance(activity)
                    .setCallback(new DialogCallback() {
                        @Override
                        public void onDismiss() {
                            super.onDismiss();
                            // WeChat opens only when the dialog is dismissed, not when it is
                            // shown.
                            ShareSdkManager.getInstance().openWeChat(activity);
                        }
                    })
                    .show();
        }

        // The event is posted as soon as the branch above returns, for every channel value
        // including unmatched ones. It carries whatever result code ShareSdkManager reports for
        // that channel at that moment.
        EventBusUtil.postEvent(new ShareResultEvent(ShareSdkManager.getInstance().getResultCode(channel), channel));
    }

    @Override
    public void shareImage(FragmentActivity activity, Bitmap bitmap) {
        ShareParams shareParams = new ShareParams();
        shareParams
                .setActivity(activity)
                .setBitmap(bitmap)
                .setMode(ShareParams.MODE_IMAGE);
        ShareHelper.shareByType(1, shareParams);
    }

    @Override
    public boolean isWeChatInstalled() {
        // A missing WeChat API counts as not installed instead of failing.
        if (ShareSdkManager.getInstance().getWxApi() != null) {
            return ShareSdkManager.getInstance().getWxApi().isWXAppInstalled();
        }
        return false;
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void shareLink(FragmentActivity activity, String url) {
        // The app-title resource is used as a format string with the main app name as its
        // argument; the lint suppression covers this call.
        String title = String.format(activity.getString(R.string.share_app_title), activity.getString(com.ks.base.R.string.main_name));

        ShareTextObject shareType = new ShareTextObject(100,
                1,
                title,
                activity.getString(R.string.share_app_content),
                url,
                com.ks.base.R.mipmap.ic_launcher);
        ShareSdkManager.getInstance().shareObject(activity, shareType, null);
    }

    @Override
    public boolean handlePreOrder(PreOrderInfo preOrderInfo) {
        return ShareSdkManager.getInstance().payPreOrder(preOrderInfo);
    }


}
