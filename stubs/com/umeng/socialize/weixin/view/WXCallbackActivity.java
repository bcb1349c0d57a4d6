// Stand-in for Umeng Share's WXCallbackActivity, the base of the app's WXEntryActivity: a WeChat
// share response is handed to the listener of the share in progress, then the screen closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.umeng.socialize.UMShareAPI;

public abstract class WXCallbackActivity extends Activity implements IWXAPIEventHandler {
    @Override
    public void onResp(BaseResp resp) {
        UMShareAPI.get(this).deliverResult(resp.errCode, resp.errStr);
        finish();
    }
}
