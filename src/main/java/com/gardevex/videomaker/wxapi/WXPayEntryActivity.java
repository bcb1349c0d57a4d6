/*
 * Handles SDK callbacks for the launch intent and later intents. Incoming requests are ignored.
 * For a type 5 response, the error code goes to PayRouter and the activity finishes 400 ms later.
 */
package com.gardevex.videomaker.wxapi;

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

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareSdkManager.getInstance().getWXApi().handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The intent is stored before it is handled, so getIntent() matches the intent being
        // processed.
        setIntent(intent);
        ShareSdkManager.getInstance().getWXApi().handleIntent(intent, this);
    }


    @Override
    public void onReq(BaseReq req) {}

    @Override
    public void onResp(BaseResp resp) {
        // The error code is logged for every response type, not only type 5.
        VideoLogger.logObject("微信支付：errCode = "+resp.errCode);
        // Responses of other types leave the activity open.
        if (resp.getType() == 5) {
            PayRouter.setPayType(resp.errCode);
            new Handler(Looper.getMainLooper()).postDelayed(this::closeActivity, 400);
        }
    }

    private void closeActivity() {
        finish();
    }

}
