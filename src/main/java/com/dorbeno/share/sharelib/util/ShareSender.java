/*
 * Turns a ShareObject into a Umeng ShareAction: shareMode picks the platform and shareType picks
 * link, image or plain-text content. SDK events reach the ChannelCallback through a single
 * listener. share2 stores the callback in a field that the listener reads, so each new share
 * redirects events from earlier ones. Image shares load the bitmap on an IO thread and build the
 * action back on the main thread. release2 and handleActivityResult pass straight through to
 * UMShareAPI for the given activity.
 */
package com.dorbeno.share.sharelib.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ks.base.utils.GlideImageLoader;
import com.dorbeno.share.sharelib.bean.ShareImageObject;
import com.dorbeno.share.sharelib.bean.ShareObject;
import com.dorbeno.share.sharelib.bean.SharePlainTextObject;
import com.dorbeno.share.sharelib.bean.ShareTextObject;
import com.dorbeno.share.sharelib.channel.ChannelHandler;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import com.syridor.common.ApplicationHolder;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;

public class ShareSender {

    /**
     * Set by share2 from shareMode, kept between calls, and read again when the deferred image
     * share runs.
     */
    private SHARE_MEDIA platform = null;
    private ChannelHandler.ChannelCallback callback;

    /**
     * Maps each Umeng event to the matching ChannelCallback method; the platform argument is
     * ignored and any SDK error is reported with code 0.
     */
    private final UMShareListener listener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            if (callback != null) {
                callback.onShareStart();
            }
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (callback != null) {
                callback.onShareResult();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            if (callback != null) {
                callback.onShareError(0, t);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if (callback != null) {
                callback.onShareCancel();
            }
        }
    };

    /**
     * 分享到社交平台
     *
     * @param activity    上下文
     * @param shareObject 分享的模型
     */
    public void share2(final Activity activity, ShareObject shareObject, ChannelHandler.ChannelCallback callback) {
        if (activity == null) {
            return;
        }
        if (shareObject == null) {
            return;
        }
        // Stored here because the listener reads this field, not the parameter, when SDK events
        // arrive.
        this.callback = callback;

        // Mode 1 is WeChat chat, 2 is WeChat moments and 3 is QQ; any other mode leaves the field
        // as it was.
        switch (shareObject.shareMode) {
            //微信
            case 1:
                platform = SHARE_MEDIA.WEIXIN;
                break;
            //朋友圈
            case 2:
                platform = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            //QQ
            case 3:
                platform = SHARE_MEDIA.QQ;
                break;
        }
        SHARE_MEDIA selectedPlatform = platform;
        // Reports code 2 and stops when no platform is set, for example shareMode 5 before any
        // earlier share has set the field.
        if (selectedPlatform == null && callback != null) {
            callback.onShareError(2, new Throwable("请拓展分享平台"));
            return;
        }
        // Only types 100, 101 and 104 are handled, and each also needs the matching ShareObject
        // subclass; otherwise nothing is shared and no callback fires.
        switch (shareObject.shareType) {
            //网址(即url)
            case 100: {
                if (shareObject instanceof ShareTextObject) {
                    final ShareTextObject object = (ShareTextObject) shareObject;
                    //设置分享内容
                    UMWeb web = new UMWeb(object.targetUrl);
                    // An empty title, and an empty description below, become a single space
                    // instead of an empty string.
                    web.setTitle(TextUtils.isEmpty(object.title) ? " " : object.title);//标题
                    UMImage image = null;
                    // Thumbnail sources in priority order: the local file decoded to a bitmap,
                    // then extraText passed to UMImage as a string, then a positive drawable
                    // resource id. With none of these, the link is shared without a thumbnail.
                    File file = object.file;
                    if (file != null) {
                        image = new UMImage(activity, BitmapUtils.decodeBitmapFile(file.getPath()));
                    } else if (!TextUtils.isEmpty(object.extraText)) {
                        image = new UMImage(activity, object.extraText);
                    } else if (object.thumbnailResId > 0) {
                        image = new UMImage(activity, object.thumbnailResId);
                    }
                    if (image != null) {
                        web.setThumb(image);
                    }
                    web.setDescription(!TextUtils.isEmpty(object.content) ? object.content : " ");//描述
                    new ShareAction(activity).setPlatform(platform).withMedia(web).setCallback(listener).share();
                }
            }
            break;
            //图片
            case 101: {
                if (shareObject instanceof ShareImageObject) {
                    final ShareImageObject imageObject = (ShareImageObject) shareObject;
                    // An empty path ends the call with no callback, just as a bitmap that fails to
                    // load does below.
                    if (TextUtils.isEmpty(imageObject.imagePath)) {
                        return;
                    }
                    Observable.create(new ObservableOnSubscribe<Bitmap>() {
                        @Override
                        public void subscribe(ObservableEmitter<Bitmap> e) throws Exception {
                            // Runs on an IO thread; a null or recycled bitmap emits nothing, so
                            // onNext never runs and the share completes silently.
                            Bitmap bitmap = GlideImageLoader.getBitmapSync(activity, imageObject.imagePath, true);
                            if (bitmap != null && !bitmap.isRecycled()) {
                                e.onNext(bitmap);
                            }
                            e.onComplete();
                        }
                    })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<Bitmap>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Bitmap bitmap) {
                                    // Checked on the main thread because the activity may be gone
                                    // by the time the bitmap arrives.
                                    if (ApplicationHolder.isContextValid(activity)) {
                                        //设置分享内容
                                        UMImage image = new UMImage(activity, bitmap);
                                        //设置用于分享的缩略图
                                        Bitmap thumbnailBitmap = BitmapUtils.compressBitmap(bitmap);
                                        if (thumbnailBitmap != null) {
                                            image.setThumb(new UMImage(activity, thumbnailBitmap));
                                        }
                                        //设置压缩规则,这两个参数一起使用,--UMImage.CompressStyle.SCALE-->等比例缩放大小
                                        image.compressStyle = UMImage.CompressStyle.SCALE;
                                        //设置分享的文件默认格式
                                        image.compressFormat = Bitmap.CompressFormat.PNG;

                                        //分享出去
                                        new ShareAction(activity).setPlatform(platform).withMedia(image).setCallback(listener).share();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                }
            }
            break;
            //纯文字
            case 104: {
                // Plain text is not sent to QQ; for that platform this type does nothing and no
                // callback fires.
                if (selectedPlatform != SHARE_MEDIA.QQ && shareObject instanceof SharePlainTextObject) {
                    //设置分享内容
                    SharePlainTextObject object = (SharePlainTextObject) shareObject;
                    //分享出去
                    new ShareAction(activity).setPlatform(platform)
                            .withText(object.getText())
                            .setCallback(listener).share();//打开微信界面
                }
            }
            break;
        }
    }


    /**
     * 释放资源
     *
     * @param activity activity
     */
    public void release2(Activity activity) {
        if (activity == null) {
            return;
        }
        UMShareAPI.get(activity).release();
    }

    /**
     * 处理回调
     */
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (activity == null) {
            return;
        }
        // Forwards the result unchanged; it is reached from the channel activities'
        // onActivityResult through their handlers.
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }
}
