/*
 * Shows the user's auto-renew subscription and lets them cancel it. On creation it gets a
 * SubscribeViewModel, requests loadSubscribeInfo, binds the views, then observes two LiveData
 * fields. subscribeEntity switches the screen between the empty and info layouts, and
 * subscribeSuccess ends the cancel flow. In the cancel dialog, the cancel button carries the
 * stop-subscription label and starts cancellation through viewModel.subscribe(). The confirm
 * button is labelled to keep the subscription and does nothing.
 */
package com.ks.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.ks.app.R;
import com.ks.app.entity.MainSubscribeEntity;
import com.ks.app.vm.SubscribeViewModel;
import com.ks.base.application.BaseActivity;
import com.ks.base.utils.ToastUtils;
import com.ks.base.views.dialog.TwoButtonDialog;
import com.syridor.common.ApplicationHolder;

public class DakaCamSubscribeActivity extends BaseActivity {

    private SubscribeViewModel viewModel;
    //region 控件变量
    private View emptyLayout;
    private View infoLayout;

    private TextView productNameText;
    private TextView priceText;
    private TextView productTypeText;
    private TextView dateText;
    private TextView deductionText;
    //endregion


    @Override
    protected int getLayoutId() {
        return R.layout.dakacam_activity_auto_subscribe;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // The load is requested before observers are attached. LiveData hands its latest value to
        // an observer once it becomes active, so a result that arrives early is still shown.
        viewModel = new ViewModelProvider(this).get(SubscribeViewModel.class);
        viewModel.loadSubscribeInfo();
        initViews();
        observeViewModel();
    }

    /**
     * 观察 ViewModel
     */
    private void observeViewModel() {
        viewModel.subscribeEntity.observe(this, this::onSubscribeChanged);
        viewModel.subscribeSuccess.observe(this, this::onCancelResult);
    }

    /**
     * The loading message opened by the dialog is dismissed for any result. Only true shows the
     * toast and closes the screen; false leaves it open.
     */
    private void onCancelResult(Boolean success) {
        dismissLoadingDialog();
        if (success) {
            // The toast uses the application rather than this activity, which finishes right
            // after.
            ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), R.string.main_subscribe_cancel_success);
            finish();
        }
    }

    private void initViews() {
        emptyLayout = findViewById(R.id.subscribe_empty_layout);
        infoLayout = findViewById(R.id.subscribe_info_layout);
        productNameText = findViewById(R.id.subscribe_name);
        priceText = findViewById(R.id.subscribe_price);
        productTypeText = findViewById(R.id.subscribe_type);
        dateText = findViewById(R.id.subscribe_date);
        deductionText = findViewById(R.id.subscribe_deduction);
        TextView cancelText = findViewById(R.id.subscribe_cancel);
        ImageView backView = findViewById(R.id.subscribe_back);
        backView.setOnClickListener(this::onBackClick);
        cancelText.setOnClickListener(this::onCancelClick);
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onCancelClick(View v) {
        showCancelDialog();
    }

    private void showCancelDialog() {
        // The button roles are swapped on purpose: the cancel slot holds the "stop subscribing"
        // text and the confirm slot holds "keep subscribing".
        TwoButtonDialog.create(this)
                .setTitleText(getString(R.string.main_tips))
                .setCancelText(getString(R.string.main_sure_stop_subscribe))
                .setConfirmText(getString(R.string.main_keep_subscribe))
                .setContentText(getString(R.string.main_subscribe_cancel_tips))
                .setListener(new TwoButtonDialog.TwoButtonListener() {
                    @Override
                    public void onCancel(TwoButtonDialog dialog) {
                        // A loading message is shown first. onCancelResult dismisses it when
                        // subscribeSuccess emits.
                        showLoadingMessage(getString(R.string.main_subscribe_cancel_request), true);
                        // 调用取消接口
                        viewModel.subscribe();
                    }

                    @Override
                    public void onConfirm(TwoButtonDialog dialog) {

                    }
                })
                .show();
    }

    /**
     * A null entity means no subscription came back, so the empty layout is shown. Otherwise the
     * info layout is made visible before its fields are filled.
     */
    private void onSubscribeChanged(MainSubscribeEntity entity) {
        if (entity == null) {
            showEmptyState();
        } else {
            // 显示对应的产品信息
            showInfoState();
            bindSubscribeInfo(entity);
        }
    }

    private void bindSubscribeInfo(MainSubscribeEntity entity) {
        // Entity fields are shown as they are, with no formatting. A null field displays as empty
        // text.
        productNameText.setText(entity.productName);
        priceText.setText(entity.productPrice);
        productTypeText.setText(entity.payType);
        dateText.setText(entity.productExpirationDate);
        deductionText.setText(entity.deductionMethod);
    }

    private void showEmptyState() {
        // 没有返回订阅信息
        infoLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    private void showInfoState() {
        // 展示信息
        infoLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Starts this screen from any FragmentActivity. No extras are passed, because the data is
     * loaded by the ViewModel.
     */
    public static void start(FragmentActivity activity) {
        Intent intent = new Intent(activity, DakaCamSubscribeActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected boolean shouldUseImmersiveMode() {
        return false;
    }
}
