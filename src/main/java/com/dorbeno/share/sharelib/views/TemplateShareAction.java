/*
 * Turns a platform, a mode and the share fields into an SDK call. share picks a numeric channel
 * and, for some platforms, overrides the mode. It wraps the caller's ShareCallback in a
 * ShareListener and sends a text, plain-text, image or video object to ShareSdkManager, or a video
 * to DouYinShareManager. The wrapper maps SDK channel codes back through toChannel, shows toasts,
 * and clears both managers' callbacks after error, success or cancel; a lifecycle observer clears
 * them when the activity is destroyed. Images that have only a URL are resolved through
 * GlideImageLoader.getCachedFile on an io thread before sharing.
 */
package com.dorbeno.share.sharelib.views;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.ks.base.utils.GlideImageLoader;
import com.dorbeno.share.R;
import com.dorbeno.share.douyinapi.DouYinShareManager;
import com.dorbeno.share.sharelib.bean.ShareImageObject;
import com.dorbeno.share.sharelib.bean.SharePlainTextObject;
import com.dorbeno.share.sharelib.bean.ShareTextObject;
import com.dorbeno.share.sharelib.bean.ShareVideoObject;
import com.dorbeno.share.sharelib.channel.wx.WXChannelActivity;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.VideoLogger;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import sharelistener.ShareListener;
import wechat.ShareSdkManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享动作
 */

public class TemplateShareAction {
    private static final String TAG = "TemplateShareAction";
    /**
     * Static list shared by all callers; getShareChannels returns this same instance, so changes
     * made through it affect every later reader.
     */
    private static final List<SharePlatform> shareChannels=new ArrayList<>();

    static {
        shareChannels.add(SharePlatform.WECHAT);
        shareChannels.add(SharePlatform.WECHAT_CIRCLE);
    }

    public static boolean isEnabled() {
        return true;
    }

    public static List<SharePlatform> getShareChannels() {
        return shareChannels;
    }

    // channel codes: 1 WeChat, 2 WeChat moments, 6 Douyin
    private static SharePlatform toChannel(int channel) {
        // Unknown codes fall back to WECHAT; for example, code 3, which onError labels as QQ,
        // reaches the listener as WECHAT.
        SharePlatform res = SharePlatform.WECHAT;
        if (channel == 1) {
            res = SharePlatform.WECHAT;
        } else if (channel == 2) {
            res = SharePlatform.WECHAT_CIRCLE;
        } else if (channel == 6) {
            res = SharePlatform.DOU_YIN;
        }
        return res;
    }

    public static void share(final Activity activity, final SharePlatform platform, String title, String subTitle, String imgUrl, File imgFile, int mode,
                             String targetUrl, String content, String tag, List<String> hashTags, ShareCallback listener) {

        // An invalid context ends the call silently, with no listener callback.
        if (!ApplicationHolder.isContextValid(activity)) {
            return;
        }
        // Stays empty for Douyin; both WeChat branches set it to the WXChannelActivity class name.
        String extra = "";
        int channel;
        switch (platform) {
            case WECHAT_CIRCLE:
                channel = 2;
                // For moments, video mode 3 becomes web page mode 0, so a moments share never
                // builds a video object.
                if (mode == 3) {
                    mode = 0;
                }
                extra = WXChannelActivity.class.getName();
                break;
            case DOU_YIN:
                channel = 6;
                // Douyin always uses video mode, whatever mode the caller passed.
                mode = 3;
                break;
            // Covers WECHAT and sends on channel 1.
            default:
                channel = 1;
                extra = WXChannelActivity.class.getName();
        }

        // The callbacks receive the SDK's numeric channel code i, not the platform enum, and
        // toChannel converts it back for the caller's listener.
        ShareListener wrapper = new ShareListener() {
            @Override
            public void onError(int i, int subPlatform, Throwable throwable) {
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                String shareMedia;
                // Picks a label by code; for moments (2), a subPlatform of 1 still uses the WeChat
                // label. Unknown codes show a generic message and return before the listener is
                // told and before the callbacks are cleared.
                if (i == 3) {
                    shareMedia = activity.getString(R.string.share_to_qq);
                } else if (i == 1) {
                    shareMedia = activity.getString(R.string.share_to_wechat);
                } else if (i == 2) {
                    if (subPlatform == 1) {
                        shareMedia = activity.getString(R.string.share_to_wechat);
                    } else {
                        shareMedia = activity.getString(R.string.share_to_wechat_circle);
                    }
                } else if (i == 6) {
                    shareMedia = activity.getString(R.string.share_to_dou_yin);
                } else {
                    String msg = activity.getString(R.string.share_error_msg);
                    showToast(activity, msg);
                    return;
                }
                // A subPlatform of 1 selects the share_error_no_platform message and any other
                // value selects the final error message; both insert the platform label.
                if (subPlatform == 1) {
                    String msg = activity.getString(R.string.share_error_no_platform, shareMedia);
                    showToast(activity, msg);
                } else {
                    String msg = activity.getString(R.string.share_final_error_msg, shareMedia);
                    showToast(activity, msg);
                }
                ShareCallback copyListener = listener;
                if (copyListener != null) {
                    copyListener.onError(toChannel(i));
                }
                // Error, success and cancel each clear both managers' callbacks, while onStart
                // leaves them in place.
                ShareSdkManager.getInstance().clearCallback();
                DouYinShareManager.getInstance().clearCallback();
            }

            @Override
            public void onSuccess(int i) {
                ShareCallback copyListener = listener;
                if (copyListener != null) {
                    copyListener.onSuccess(toChannel(i));
                }
                ShareSdkManager.getInstance().clearCallback();
                DouYinShareManager.getInstance().clearCallback();
            }

            @Override
            public void onStart(int i) {
                // When the activity is gone, this returns before the listener's onStart; onSuccess
                // and onCancel do not check the activity.
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                String shareMedia;
                if (i == 3) {
                    shareMedia = activity.getString(R.string.share_to_qq);
                } else if (i == 1) {
                    shareMedia = activity.getString(R.string.share_to_wechat);
                } else if (i == 2) {
                    shareMedia = activity.getString(R.string.share_to_wechat_circle);
                } else if (i == 6) {
                    shareMedia = activity.getString(R.string.share_to_dou_yin);
                } else {
                    // An unknown code shows a default toast and skips the listener's onStart.
                    String msg = activity.getString(R.string.share_umeng_default_text);
                    showToast(activity, msg);
                    return;
                }
                String msg = activity.getString(R.string.share_umeng_toast_text, shareMedia);
                showToast(activity, msg);
                ShareCallback copyListener = listener;
                if (copyListener != null) {
                    copyListener.onStart(toChannel(i));
                }
            }

            @Override
            public void onCancel(int i) {
                ShareCallback copyListener = listener;
                if (copyListener != null) {
                    copyListener.onCancel(toChannel(i));
                }
                ShareSdkManager.getInstance().clearCallback();
                DouYinShareManager.getInstance().clearCallback();
            }
        };

        // A new observer is added on every call, and on ON_DESTROY it clears both managers'
        // callbacks and removes itself. Activities that are not LifecycleOwners get no such
        // cleanup, and any exception while registering is only printed.
        try {
            if (activity instanceof androidx.lifecycle.LifecycleOwner) {
                androidx.lifecycle.Lifecycle lifecycle = ((androidx.lifecycle.LifecycleOwner) activity).getLifecycle();
                lifecycle.addObserver(new androidx.lifecycle.LifecycleObserver() {
                    @androidx.lifecycle.OnLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_DESTROY)
                    public void onDestroy() {
                        ShareSdkManager.getInstance().clearCallback();
                        DouYinShareManager.getInstance().clearCallback();
                        lifecycle.removeObserver(this);
                        VideoLogger.logObjectTagged(TAG, "remove ShareListener");
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // mode: 0 web page, 1 image, 2 plain text, 3 video
        // object types: 100 web page, 101 image, 104 plain text, 105 video
        if (mode == 0) {
            ShareTextObject shareMediaObject = new ShareTextObject(
                    100, channel, title, subTitle, imgUrl, imgFile, content, extra);
            ShareSdkManager.getInstance().share(activity, shareMediaObject, wrapper);
        } else if (mode == 2) {
            // The plain-text body comes from subTitle alone, so title and content are not sent in
            // this mode.
            SharePlainTextObject shareMediaObject = new SharePlainTextObject(
                    104, channel, subTitle);
            ShareSdkManager.getInstance().share(activity, shareMediaObject, wrapper);
        } else if (mode == 1) {
            // An existing local file is shared at once; otherwise a non-empty imgUrl is resolved
            // to a cached file first. With neither, nothing is shared and the listener hears
            // nothing.
            if (imgFile != null && imgFile.exists()) {
                ShareImageObject shareMediaObject = new ShareImageObject(
                        101, channel, imgFile.getAbsolutePath());
                ShareSdkManager.getInstance().share(activity, shareMediaObject, wrapper);
            } else if (!TextUtils.isEmpty(imgUrl)) {
                // The lookup runs on the io scheduler and the share on the main thread. The
                // context is checked again because the activity can end while the lookup runs.
                Observable.<File>create(emitter -> saveImageFile(activity, imgUrl, emitter))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<File>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(File file) {
                                if (ApplicationHolder.isContextValid(activity) && file != null) {
                                    ShareImageObject shareMediaObject = new ShareImageObject(
                                            101, channel, file.getAbsolutePath());
                                    ShareSdkManager.getInstance().share(activity, shareMediaObject, wrapper);
                                }
                            }

                            // A failed lookup ends here, with no toast and no listener call.
                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
        } else if (mode == 3) {
            // Douyin gets imgUrl and hashTags directly. Every other channel gets a video object
            // that carries extra and targetUrl.
            if (channel == 6) {
                DouYinShareManager.getInstance().shareVideo(activity, imgUrl, hashTags, wrapper);
            } else {
                ShareVideoObject shareMediaObject = new ShareVideoObject(
                        105, channel, title, subTitle, imgUrl, imgFile, extra, targetUrl, content, tag);
                ShareSdkManager.getInstance().share(activity, shareMediaObject, wrapper);
            }
        }
    }

    /**
     * Short toast centered on the screen instead of at the default position.
     */
    private static void showToast(Activity activity, String text) {
        Toast toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Emits the cached file only if it exists and then always completes, so a cache miss completes
     * with no emission and nothing is shared; an exception thrown here reaches the observer's
     * onError.
     */
    private static void saveImageFile(Activity activity, String imageUrl, ObservableEmitter<File> emitter) throws Exception {
        File file = GlideImageLoader.getCachedFile(activity, imageUrl, true);
        if (file != null && file.exists()) {
            emitter.onNext(file);
        }
        emitter.onComplete();
    }
}
