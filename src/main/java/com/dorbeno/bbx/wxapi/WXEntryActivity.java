/*
 * Receives WeChat Open SDK callbacks for this app. Both onCreate and onNewIntent pass the current
 * intent to the shared API object from ShareSdkManager, which calls onReq or onResp back on this
 * instance. A request of type 4 opens the main route and any other request closes the screen. A
 * type 1 response sends a login result to LoginRouter unless its code repeats the last one, then
 * finishes the activity 400 ms later, while a type 2 response is handled by WXCallbackActivity.
 */
package com.dorbeno.bbx.wxapi;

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
     * Remembers the last accepted authorization code for this instance only, so repeats are
     * filtered within one activity instance and a new instance starts from the placeholder again.
     */
    private String lastCode = "default";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An exception from handleIntent here is printed and swallowed, leaving the activity open;
        // onNewIntent has no such guard.
        try {
            Intent intent = getIntent();
            ShareSdkManager.getInstance().getWxApi().handleIntent(intent, this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest callback rather than
        // the launching one.
        setIntent(intent);
        ShareSdkManager.getInstance().getWxApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // A null request or any other type closes the screen without navigating.
        if (baseReq == null || baseReq.getType() != 4) {
            finishActivity();
            return;
        }
        VideoLogger.logObject("open by wx");
        RouteNavigator.getInstance().navigate(RouteRequest.builder()
                .withContext(this)
                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .withPath("/app/main")
                .build());
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp == null) {
            return;
        }
        int type = resp.getType();
        if (type == 1) {
            // Stays null for a non-SendAuth response or any error code other than OK or cancel, so
            // LoginRouter receives null for failures and an empty string for a cancel.
            String localUserId = null;
            if (resp instanceof SendAuth.Resp) {
               SendAuth.Resp authResp = (SendAuth.Resp) resp;
               switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        // A repeated code returns before postWxLoginResult and before the delayed
                        // finish is scheduled.
                        if (TextUtils.equals(lastCode, authResp.code)) {
                            VideoLogger.logObject("登录：过滤重复请求code");
                            return;
                        }
                        localUserId = authResp.code;
                        lastCode = localUserId;
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        localUserId = "";
                        break;
                }
            }
            LoginRouter.postWxLoginResult(localUserId);
            // Finishing is posted to the main looper 400 ms later instead of running at once.
            new Handler(Looper.getMainLooper()).postDelayed(this::finishActivity, 400);
        }else if(type == 2){
            super.onResp(resp);
        }
    }

    private void finishActivity() {
        finish();
    }

}
