/*
 * Hosts one share attempt: onCreate reads the ShareObject from the launching Intent, fetches the
 * app-wide ShareListener, asks the subclass for a channel handler and starts its share. The
 * handler reports back through the ChannelCallback methods, which pass the share mode on to the
 * listener. Every callback except start also finishes the activity. A second resume finishes it
 * too, so the screen closes once control comes back to it after leaving it.
 */
package com.dorbeno.share.sharelib.channel;

import wechat.ShareSdkManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.dorbeno.share.sharelib.bean.ShareObject;

import sharelistener.ShareListener;

public abstract class BaseChannelActivity<T extends ChannelHandler> extends Activity implements ChannelHandler.ChannelCallback {

    /**
     * Extra key used by both createIntent and onCreate; both sides must use the same key for the
     * object to arrive.
     */
    public static final String SHARE_OBJECT_KEY = "key_share_object";
    protected ShareObject shareObject;//分享model
    protected ShareListener sharer;//外部回调
    protected T channel;
    /**
     * Cleared by the first onResume; any resume after that finishes the activity.
     */
    private boolean firstResume = true;

    @Override
    public void onShareStart() {
        if (sharer != null && shareObject != null) {
            sharer.onStart(shareObject.shareMode);
        }
    }

    @Override
    public void onShareCancel() {
        if (sharer != null && shareObject != null) {
            sharer.onCancel(shareObject.shareMode);
        }
        finish();
    }

    public static Intent createIntent(Activity activity, ShareObject object, Class<?> clazz) {
        Intent intent = new Intent(activity, clazz);
        intent.putExtra(SHARE_OBJECT_KEY, object);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            setIntent(intent);
            shareObject = intent.getParcelableExtra(SHARE_OBJECT_KEY);
        }
        sharer = ShareSdkManager.getInstance().getShareCallback();

        // Runs after shareObject is read, because subclasses build the handler from that field; a
        // null handler closes the activity without calling the listener.
        channel = createChannel();
        if (channel != null) {
            channel.setCallback(this);
            channel.share();
        } else {
            finish();
        }
    }

    public abstract T createChannel();

    @Override
    protected void onResume() {
        try {
            super.onResume();
            if (firstResume) {
                firstResume = false;
            } else {
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void onShareResult() {
        if (sharer != null && shareObject != null) {
            sharer.onResult(shareObject.shareMode);
        }
        finish();
    }

    @Override
    public void onShareError(int errorCode, Throwable e) {
        if (sharer != null && shareObject != null) {
            sharer.onError(shareObject.shareMode, errorCode, e);
        }
        finish();
    }
}
