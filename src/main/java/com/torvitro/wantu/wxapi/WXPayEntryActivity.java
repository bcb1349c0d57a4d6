/*
 * Receives WeChat payment callbacks through the API object from ShareSdkManager. Requests are
 * ignored, and a type 5 response passes its errCode to PayRouter.setPayType and closes the
 * activity 400 ms later on the main looper.
 */
package com.torvitro.wantu.wxapi;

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
		// setIntent makes getIntent return the newly delivered intent.
		setIntent(intent);
		ShareSdkManager.getInstance().getWxApi().handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		VideoLogger.logObject("微信支付：errCode = " + resp.errCode);
		if (resp.getType() == 5) {
			// The raw errCode is passed through unchanged.
			PayRouter.setPayType(resp.errCode);
			new Handler(Looper.getMainLooper()).postDelayed(() -> WXPayEntryActivity.this.finishActivity(), 400);
		}
	}

	private void finishActivity() {
		finish();
	}
}
