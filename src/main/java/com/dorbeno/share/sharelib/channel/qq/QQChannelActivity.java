/*
 * QQ share screen: builds a QQChannelHandler from the received object, forwards activity results
 * to it and releases its sender when destroyed.
 */
package com.dorbeno.share.sharelib.channel.qq;

import android.content.Intent;

import com.dorbeno.share.sharelib.channel.BaseChannelActivity;

public class QQChannelActivity extends BaseChannelActivity<QQChannelHandler> {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes down through the handler and its sender to UMShareAPI.
        channel.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        channel.release();
    }

    @Override
    public QQChannelHandler createChannel() {
        return new QQChannelHandler(this, shareObject);
    }
}
