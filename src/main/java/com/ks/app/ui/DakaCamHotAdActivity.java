/*
 * Shows a full-screen splash ad by passing this activity and true to SplashAdFragment.showAd, and
 * finishes when the ad calls onAdClosed. adCount is a per-instance counter that starts at 1 and
 * changes only while logged in, or on close.
 */
package com.ks.app.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ks.app.R;
import com.ks.base.application.BaseActivity;
import com.ks.base.service.AdRouter;
import com.ks.base.service.LoginRouter;
import com.ks.base.utils.ImmersionBarUtils;

/**
 * 暖广show
 */
public class DakaCamHotAdActivity extends BaseActivity {

    private int adCount = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launch;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        ImmersionBarUtils.setTransparentFullScreen(this);
        if (LoginRouter.isLoggedIn()) {
            adCount++;
            if (adCount == 10000) {
                finish();
            }
        }
        SplashAdFragment.showAd(DakaCamHotAdActivity.this, true);
    }

    //关闭展示
    public void onAdClosed() {
        adCount--;
        // The pending hot-launch flag is cleared before this screen finishes.
        AdRouter.clearHotLaunchPending();
        finish();
    }

    @Override
    public void onBackPressed() {
        // The default back handling is never called, so back finishes the screen only when adCount
        // reaches 100.
        if (LoginRouter.isLoggedIn()) {
            adCount--;
            if (adCount == 100) {
                finish();
            }
        }
    }
}
