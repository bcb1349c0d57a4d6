/*
 * Receives Douyin's reply to a share started by DouYinShareManager and turns it into calls on the
 * ShareListener that the manager stored. onCreate gives the launching intent to a new
 * DouYinOpenApi with this activity as the event handler. onResp and onErrorIntent both finish the
 * activity, and every listener call they make passes 6, the same platform value DouYinShareManager
 * gives onStart.
 */
package com.dorbeno.share.douyinapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.syridor.common.VideoLogger;

public class DouYinEntryActivity extends Activity implements IApiEventHandler {
    private static final String TAG = "DouYinEntryActivity";
    DouYinOpenApi douYinApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        douYinApi = DouYinOpenApiFactory.create(this);
        douYinApi.handleIntent(getIntent(), this);
    }

    /**
     * Intent 非法或响应不合法
     */
    @Override
    public void onErrorIntent(Intent intent) {
        VideoLogger.infoTagged(TAG,"Intent-出错");
        // The stored callback is null if none was set or it was cleared; in that case the error is
        // only logged.
        if (DouYinShareManager.getInstance().getCallback() != null) {
            DouYinShareManager.getInstance().getCallback().onError(6, 0, new Throwable("dou yin intent error"));
        }
        //处理 intent 意外的错误
        finish();

    }

    /**
     * 响应回调
     */
    @Override
    public void onResp(BaseResp resp) {
        // Only responses of type 4 are cast to Share.Response; any other type finishes without
        // notifying the callback.
        if (resp.getType() == 4) {
            Share.Response shareResponse = (Share.Response) resp;
            if (DouYinShareManager.getInstance().getCallback() != null) {
                // A zero errorCode counts as success. Otherwise, subErrorCode 20013 is reported as
                // a cancel and anything else as an error carrying errorMsg.
                if (shareResponse.errorCode == 0) {
                    VideoLogger.logObjectTagged(TAG, "-分-享-成-功-");
                    DouYinShareManager.getInstance().getCallback().onSuccess(6);

                } else if (shareResponse.subErrorCode == 20013) {
                    DouYinShareManager.getInstance().getCallback().onCancel(6);

                } else {
                    VideoLogger.infoTagged(TAG, "-分-享-失-败-" + ", errorCode: " + shareResponse.errorCode + " subcode " + shareResponse.subErrorCode + " Error Msg :" + shareResponse.errorMsg);
                    DouYinShareManager.getInstance().getCallback().onError(6, 0, new Throwable(shareResponse.errorMsg));

                }
            }
        }

        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }
}
