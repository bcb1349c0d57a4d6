/*
 * Receives WeChat payment results. The launching or new intent goes to the WeChat API, whose
 * onResp callback logs the error code. For pay responses only, it passes that code to PayRouter
 * and closes the screen after 400 ms.
 */
package com.ks.dakacam.wxapi;

import wechat.ShareSdkManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ks.base.service.PayRouter;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.syridor.common.VideoLogger;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareSdkManager.getInstance().getWxApi()
            .handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        ShareSdkManager.getInstance().getWxApi().handleIntent(intent, this);
    }

    /**
     * Incoming requests are ignored; this screen acts only on responses.
     */
    @Override
    public void onReq(BaseReq req) {

    }

    /**
     * 微信支付结果回调，将errCode交给支付业务处理
     */
    @Override
    public void onResp(BaseResp resp) {
        VideoLogger.logObject("微信支付：" + "errCode = " + resp.errCode);
        // Responses of any other type are logged but not forwarded, and the screen is not closed,
        // so the activity stays open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayRouter.setPayType(resp.errCode);
            new Handler(Looper.getMainLooper()).postDelayed(this::closeActivity, 400);
        }
    }

    private void closeActivity() {
        finish();
    }
}
