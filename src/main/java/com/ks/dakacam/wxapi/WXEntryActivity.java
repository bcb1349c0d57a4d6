/*
 * WeChat callback screen: each launching or new intent goes to the WeChat API from
 * ShareSdkManager, which calls back onReq or onResp on this activity. Messages opened from WeChat
 * route to the main page, and other requests just close the screen. A login response becomes a
 * code string, is checked against the last code this instance handled, and is posted to
 * LoginRouter; the screen then closes itself after 400 ms. Share responses go to the Umeng parent
 * class.
 */
package com.ks.dakacam.wxapi;

import wechat.ShareSdkManager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ks.base.router.RouteNavigator;
import com.ks.base.router.RouteRequest;
import com.ks.base.service.LoginRouter;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.socialize.weixin.view.WXCallbackActivity;
import com.syridor.common.VideoLogger;

public class WXEntryActivity extends WXCallbackActivity {

    /**
     * Holds the last successful login code this instance forwarded. It lives per instance, so a
     * new activity starts again from the initial value.
     */
    private String lastAuthCode = "default";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If handling the launch intent throws, the error is printed and swallowed and the
        // activity stays open; onNewIntent has no such guard.
        try {
            Intent i = getIntent();
            ShareSdkManager.getInstance().getWxApi().handleIntent(i, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent in step with the latest delivery.
        setIntent(intent);
        ShareSdkManager.getInstance().getWxApi().handleIntent(intent, this);
    }

    /**
     * 微信发送请求到第三方应用时，会回调到该方法
     * <p>通过微信服务器回调第三方应用的接口时的回调方法，在该方法内可以处理微信服务器发来的各种消息</p>
     *
     * @param req 微信请求的数据
     */
    @Override
    public void onReq(BaseReq req) {
        if (req != null && req.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
            VideoLogger.logObject("open by wx");
            //跳转某一页面
            RouteNavigator.getInstance().navigate(
                RouteRequest.create().context(this).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).path("/app/main").build());
        } else {
            finish();
        }
    }

    /**
     * 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
     * <p>登录成功，调用LoginRouter.postWxLoginResult去处理具体业务</p>
     *
     * @param resp 请求处理的结果
     */
    @Override
    public void onResp(BaseResp resp) {
        if (resp == null) {
            return;
        }
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // This stays null unless the response is a SendAuth.Resp reporting success or user
            // cancel. Success gives the real code, cancel gives an empty string, and any other
            // error or response class forwards null.
            String code = null;
            if (resp instanceof SendAuth.Resp) {
                SendAuth.Resp auth = (SendAuth.Resp) resp;
                if (resp.errCode == 0) {
                    // A code already seen is dropped before postWxLoginResult, so each login code
                    // is handed on once.
                    if (TextUtils.equals(lastAuthCode, auth.code)) {
                        VideoLogger.logObject("登录：过滤重复请求code");
                        return;
                    }
                    code = auth.code;
                    lastAuthCode = code;
                } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    code = "";
                }
            }
            LoginRouter.postWxLoginResult(code);
            new Handler(Looper.getMainLooper()).postDelayed(this::closeActivity, 400);
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            //分享消息的回调交给父类处理
            super.onResp(resp);
        }
    }

    private void closeActivity() {
        finish();
    }
}
