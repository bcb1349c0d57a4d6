/*
 * Handles SDK callbacks for both the launch intent and later intents. Requests of type 4 route to
 * /app/main with FLAG_ACTIVITY_CLEAR_TOP, and any other request closes the activity. Responses of
 * type 1 send an auth code, an empty string, or null to LoginRouter, then close after 400 ms. Type
 * 2 responses go to the superclass handler.
 */
package com.gardevex.videomaker.wxapi;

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
     * Holds the last code that was accepted. A successful response that repeats it is dropped
     * before reaching LoginRouter, and this path does not close the activity.
     */
    private String lastAuthCode = "default";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception thrown while handling the launch intent is printed, not rethrown.
        try {
            Intent intent = getIntent();
            ShareSdkManager.getInstance().getWXApi().handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The intent is stored first, so getIntent() returns this intent rather than the launch
        // intent.
        setIntent(intent);
        ShareSdkManager.getInstance().getWXApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // 由微信唤起时跳转到首页
        if (baseReq != null && baseReq.getType() == 4) {
            VideoLogger.logObject("open by wx");
            RouteNavigator.getInstance().navigate(RouteRequest.builder()
                    .setContext(this)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .setPath("/app/main")
                    .build());
        } else {
            // A null request, or a request of any other type, closes the activity without
            // navigating.
            finish();
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp == null) {
            return;
        }
        if (resp.getType() == 1) {
            // Stays null for non-SendAuth responses and for errors other than cancel. LoginRouter
            // therefore gets the code on success, "" on cancel, or null.
            String userId = null;
            if (resp instanceof SendAuth.Resp) {
                SendAuth.Resp authResp = (SendAuth.Resp) resp;
                int errCode = resp.errCode;
                if (errCode == BaseResp.ErrCode.ERR_OK) {
                    if (TextUtils.equals(lastAuthCode, authResp.code)) {
                        VideoLogger.logObject("登录：过滤重复请求code");
                        return;
                    }
                    userId = authResp.code;
                    lastAuthCode = userId;
                } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    userId = "";
                }
            }
            LoginRouter.postWxLoginResult(userId);
            // The close is posted to the main looper 400 ms after the result is posted.
            new Handler(Looper.getMainLooper()).postDelayed(this::closeActivity, 400);
        } else if (resp.getType() == 2) {
            // Any type other than 1 or 2 is ignored and leaves the activity open.
            super.onResp(resp);
        }
    }

    private void closeActivity() {
        finish();
    }
}
