/*
 * Account settings page with rows for phone binding, auto-subscription and account removal.
 * initViews registers the result launcher and the event bus before it wires the rows, and
 * onDestroy unregisters the bus. The bind-phone row is refreshed once at setup and again on each
 * BindPhoneEvent. A RESULT_OK from the removal screen closes this page as well.
 */
package com.ks.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.ks.app.R;
import com.ks.base.application.BaseActivity;
import com.ks.base.config.ConfigHelper;
import com.ks.base.event.BindPhoneEvent;
import com.ks.base.service.LoginRouter;
import com.syridor.common.EventBusUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DakaCamAccountManagerActivity extends BaseActivity {

    private View bindPhoneLayout;
    private ImageView bindPhoneArrow;
    private TextView bindPhoneState;
    private ActivityResultLauncher<Intent> removeAccountLauncher;

    /**
     * Only RESULT_OK closes this page; a cancelled or failed removal keeps the user here.
     */
    private void onRemoveAccountResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            finish();
        }
    }

    private void refreshBindPhoneState() {
        // When isPhoneBound() is true the row shows bound, disabled, with the arrow hidden;
        // otherwise it stays tappable.
        boolean phoneBound = LoginRouter.isPhoneBound();
        if (phoneBound) {
            bindPhoneState.setText(R.string.main_has_bind_phone);
            bindPhoneLayout.setEnabled(false);
            bindPhoneArrow.setVisibility(View.GONE);
        } else {
            bindPhoneState.setText(R.string.main_un_bind_phone);
            bindPhoneLayout.setEnabled(true);
            bindPhoneArrow.setVisibility(View.VISIBLE);
        }
    }

    private void onRemoveAccountClick(View v) {
        if (removeAccountLauncher != null) {
            removeAccountLauncher.launch(new Intent(this, DakaCamRemoveAccountActivity.class));
        }
    }

    /**
     * The caller must pass a non-null FragmentActivity; no new-task flag is added.
     */
    public static void start(FragmentActivity fragmentActivity) {
        fragmentActivity.startActivity(new Intent(fragmentActivity, DakaCamAccountManagerActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dakacam_activity_account_manager;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // AndroidX accepts this registration only before the activity reaches STARTED.
        removeAccountLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                this::onRemoveAccountResult);

        // Undone in onDestroy; receiveBindPhoneState gets events only while this registration
        // holds.
        EventBusUtil.register(this);

        findViewById(R.id.btn_back).setOnClickListener(this::onBackClick);
        final View autoSubscribeLayout = findViewById(R.id.auto_subscribe_layout);

        // The auto-subscribe row is hidden in cutout mode and shown otherwise.
        final boolean autoSubscribe = ConfigHelper.getInstance().isCutoutType();
        autoSubscribeLayout.setVisibility(autoSubscribe ? View.GONE : View.VISIBLE);

        this.bindPhoneArrow = findViewById(R.id.bind_phone_arrow);
        this.bindPhoneLayout = findViewById(R.id.bind_phone_layout);
        this.bindPhoneState = findViewById(R.id.bind_phone_state);

        // Must follow the three lookups above, because refreshBindPhoneState writes to those
        // fields.
        refreshBindPhoneState();

        this.bindPhoneLayout.setOnClickListener(this::onBindPhoneClick);
        autoSubscribeLayout.setOnClickListener(this::onAutoSubscribeClick);
        findViewById(R.id.cancellation_account_layout).setOnClickListener(this::onRemoveAccountClick);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
    }

    private void onAutoSubscribeClick(View view) {
        DakaCamSubscribeActivity.start(this);
    }

    private void onBindPhoneClick(View view) {
        LoginRouter.showBindPhone(this);
    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    protected boolean shouldUseImmersiveMode() {
        return false;
    }

    /**
     * Delivered on the main thread, so the row can be updated directly after a phone is bound
     * elsewhere.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveBindPhoneState(BindPhoneEvent event) {
        refreshBindPhoneState();
    }

}
