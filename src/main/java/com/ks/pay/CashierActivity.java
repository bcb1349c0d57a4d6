/*
 * Shows a payment screen that puts a VipPayView3 into a container and closes with a slide-out
 * animation when that view reports confirm or cancel. The static startActivity helper passes the
 * scene string as an intent extra. initViews reads that extra before building the pay view,
 * because the scene picks the page index the view opens on. System back and the on-screen back
 * button share one path: after certification it goes to the main route, otherwise the pay view may
 * consume it with a coupon dialog, and only then does the screen close.
 */
package com.ks.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ks.base.application.BaseActivity;
import com.ks.base.router.RouteNavigator;
import com.ks.base.router.RouteRequest;
import com.ks.base.service.AppServiceHelper;
import com.syridor.pay.R;

@Route(path = "/pay/oldVip")
public class CashierActivity extends BaseActivity {

    /**
     * Extra key written by startActivity and read in initViews.
     */
    private static final String SCENE_KEY = "scene";
    /**
     * Null when the extra is absent; any value other than "custom", null included, keeps page 1.
     */
    private String scene;
    private VipPayView3 payView;

    private void navigateToMain() {
        RouteNavigator.getInstance().navigate(RouteRequest.builder()
                .with(this)
                .path("/app/main")
                .build());
        // Finishing removes this screen once the main route has been requested.
        finish();
    }

    private void closeWithAnimation() {
        // Calls the base back handling, not this class's override, so the certification and coupon
        // checks are not run again.
        super.onBackPressed();
        overridePendingTransition(R.anim.dakacam_pay_bottom_silent, R.anim.dakacam_pay_anim_right_out);
    }

    private void initPayView() {
        findViewById(R.id.vip_pay_back).setOnClickListener(this::onBackClick);
        FrameLayout frameLayout = findViewById(R.id.pay_layout_container);
        int payPage = 1;
        if (TextUtils.equals(scene, "custom")) {
            showLongToastById(R.string.dakacam_pay_need_higher_vip);
            payPage = 2;
        }
        // Confirm and cancel both close with the same exit animation as closeWithAnimation.
        frameLayout.addView(payView = new VipPayView3(this, payPage, "candy://app.example/pay/oldVip"));
        payView.setListener(new PayDialogCallback() {
            @Override
            public void onConfirm() {
                finish();
                overridePendingTransition(R.anim.dakacam_pay_bottom_silent, R.anim.dakacam_pay_anim_right_out);
            }

            @Override
            public void onCancel() {
                finish();
                overridePendingTransition(R.anim.dakacam_pay_bottom_silent, R.anim.dakacam_pay_anim_right_out);
            }
        });
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        if (getIntent() != null) {
            scene = getIntent().getStringExtra(SCENE_KEY);
        }
        initPayView();
    }

    public static void startActivity(FragmentActivity activity, String scene) {
        Intent intent = new Intent(activity, CashierActivity.class);
        intent.putExtra(SCENE_KEY, scene);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.dakacam_pay_anim_right_in, R.anim.dakacam_pay_bottom_silent);
    }

    @Override
    public void onBackPressed() {
        // Once certification has passed, back always routes to the main screen instead of closing
        // this one.
        if (AppServiceHelper.isCertPassed()) {
            navigateToMain();
            return;
        }
        if (payView != null && payView.showCouponDialogIfNeeded()) {
            return;
        }
        closeWithAnimation();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    protected boolean shouldUseImmersiveMode() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pay_activity_cashier;
    }

}
