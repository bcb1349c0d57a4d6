/*
 * Handles the callbacks that the WeChat API object from ShareSdkManager dispatches from this
 * activity's intents. A request of type 4 opens the main route, and any other request closes the
 * activity. Type 1 responses carry a login result to LoginRouter and close the activity 400 ms
 * later, type 2 goes to the parent class, and other types are ignored.
 */
package com.torvitro.wantu.wxapi;

import wechat.ShareSdkManager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ks.base.router.RouteNavigator;
import com.ks.base.router.RouteRequest;
import com.ks.base.service.LoginRouter;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.socialize.weixin.view.WXCallbackActivity;
import com.syridor.common.VideoLogger;

public class WXEntryActivity extends WXCallbackActivity {

    /**
     * Holds the last code passed on, so a repeat of the same successful code is dropped. It is
     * kept per instance, so it starts over when a new activity instance is created.
     */
    private String lastAuthCode = "default";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent inte = getIntent();
            ShareSdkManager.getInstance().getWxApi().handleIntent(inte, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the delivered intent before it is handled.
        setIntent(intent);
        ShareSdkManager.getInstance().getWxApi().handleIntent(intent, WXEntryActivity.this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        if (baseReq != null && baseReq.getType() == 4) {
            VideoLogger.logObject("open by wx");
            //开启主页
            RouteNavigator.getInstance().navigate(
                    RouteRequest.builder().setContext(this)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .setPath("/app/main").build());
        } else {
            finish();
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp == null) {
            return;
        }
        if (resp.getType() == 1) {
            String parseCode = null;
            // parseCode stays null for a non-auth response or an error other than -2, is empty for
            // -2, and holds the code on success; all three cases are posted.
            if(resp instanceof SendAuth.Resp) {
                SendAuth.Resp respAuth = (SendAuth.Resp) resp;
                if (resp.errCode == 0) {
                    if (TextUtils.equals(lastAuthCode, respAuth.code)) {
                        VideoLogger.logObject("登录：过滤重复请求code");
                        return;
                    }
                    parseCode = respAuth.code;
                    lastAuthCode = parseCode;
                } else if (resp.errCode == -2) {
                    parseCode = "";
                }
            }
            LoginRouter.postWxLoginResult(parseCode);
            new Handler(Looper.getMainLooper()).postDelayed(() -> WXEntryActivity.this.finishActivity(), 400);
        } else if (resp.getType() == 2) {
            super.onResp(resp);
        }
    }

    private void finishActivity() {
        finish();
    }
}
