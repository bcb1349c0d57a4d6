/*
 * share checks its inputs and then passes the activity, share object and callback to a ShareSender
 * it owns. release and the subclasses' result handling go through the same sender.
 */
package com.dorbeno.share.sharelib.channel;

import android.app.Activity;

import com.dorbeno.share.sharelib.bean.ShareObject;
import com.dorbeno.share.sharelib.util.ShareSender;

public class ChannelHandler {

    protected Activity activity;//不能为null
    protected ShareObject shareObject;
    protected ShareSender sender;//实际的发送器
    protected ChannelCallback callback;

    public ChannelHandler(Activity activity, ShareObject shareObject) {
        this.activity = activity;
        this.shareObject = shareObject;
        sender = new ShareSender();
    }

    /**
     * 入参检查
     */
    protected boolean validate() {
        // Checked in this order, a missing activity reports code 4 and a missing share object
        // reports code 3, and both return false; with no callback set the failure is silent.
        if (activity == null) {
            if (callback != null) {
                callback.onShareError(4, new Throwable("Activity 不能为null"));
            }
            return false;
        }

        if (shareObject == null) {
            if (callback != null) {
                callback.onShareError(3, new Throwable("ShareObject 不能为null"));
            }
            return false;
        }
        return true;
    }

    /**
     * 释放资源
     */
    public void release() {
        if (sender != null) {
            sender.release2(activity);
        }
    }

    /**
     * 分享
     */
    public void share() {
        if (!validate()) {
            return;
        }

        if (sender != null) {
            sender.share2(activity, shareObject, callback);
        }
    }


    /**
     * Must be called before share, since validate and the sender read the callback at that point.
     */
    public void setCallback(ChannelCallback callback) {
        this.callback = callback;
    }

    /**
     * 回调
     */
    public interface ChannelCallback {

        void onShareStart();

        void onShareCancel();

        void onShareResult();

        void onShareError(int errorCode, Throwable e);
    }
}
