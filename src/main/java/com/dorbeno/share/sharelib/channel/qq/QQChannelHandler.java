/*
 * Channel handler that adds one step to the base handler: activity results for the given activity
 * are passed to its ShareSender, which hands them to UMShareAPI.
 */
package com.dorbeno.share.sharelib.channel.qq;

import android.app.Activity;
import android.content.Intent;

import com.dorbeno.share.sharelib.bean.ShareObject;
import com.dorbeno.share.sharelib.channel.ChannelHandler;

public class QQChannelHandler extends ChannelHandler {
    public QQChannelHandler(Activity activity, ShareObject shareObject) {
        super(activity, shareObject);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (sender != null) {
            sender.handleActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
