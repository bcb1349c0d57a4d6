/*
 * Receives WeChat payment callbacks. Both entry points pass the intent to the shared API, and
 * onResp acts only on responses of type 5 by storing errCode in PayRouter and finishing 400 ms
 * later.
 */
package com.dorbeno.bbx.wxapi;

import wechat.ShareSdkManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ks.base.service.PayRouter;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.syridor.common.VideoLogger;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareSdkManager.getInstance().getWxApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        ShareSdkManager.getInstance().getWxApi().handleIntent(intent, this);
    }

    /**
     * Requests are ignored and do not close the activity.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        VideoLogger.logObject("微信支付：errCode = " + resp.errCode);
        // Responses of any other type are only logged and leave the activity open.
        if (resp.getType() == 5) {
            PayRouter.setPayType(resp.errCode);//0 成功，-1错误，-2取消
            new Handler(Looper.getMainLooper()).postDelayed(this::finishActivity, 400);
        }
    }

    private void finishActivity() {
        finish();
    }

}
