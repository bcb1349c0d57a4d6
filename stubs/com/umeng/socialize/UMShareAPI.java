// Stand-in for Umeng Share's UMShareAPI. It holds the listener of the share in progress and hands
// it the result that comes back through onActivityResult or the WeChat callback activity.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    static final int REQUEST_CODE = 10103;
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private SHARE_MEDIA pendingPlatform;
    private UMShareListener pendingListener;

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    void setPending(SHARE_MEDIA platform, UMShareListener listener) {
        pendingPlatform = platform;
        pendingListener = listener;
    }

    /** errCode follows WeChat's BaseResp: 0 success, -2 cancelled, anything else failed. */
    public void deliverResult(int errCode, String errStr) {
        UMShareListener listener = pendingListener;
        SHARE_MEDIA platform = pendingPlatform;
        release();
        if (listener == null) {
            return;
        }
        if (errCode == 0) {
            listener.onResult(platform);
        } else if (errCode == -2) {
            listener.onCancel(platform);
        } else {
            listener.onError(platform, new Throwable("share failed: " + errCode + " " + errStr));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            deliverResult(resultCode == Activity.RESULT_OK ? 0 : -2, null);
        }
    }

    public void release() {
        pendingPlatform = null;
        pendingListener = null;
    }
}
