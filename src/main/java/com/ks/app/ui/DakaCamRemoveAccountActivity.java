/*
 * Deletes the user's account. The remove button opens a confirm dialog, and confirming reports a
 * "login"/"withdraw" statistics event, then calls LoginRouter.cancelAccount behind a loading
 * dialog. On success the screen clears user data, posts a BaseLoginResultEvent, sets RESULT_OK and
 * finishes. On failure it shows the error message and stays open. loadingDialog2 is shared by the
 * request callbacks and onDestroy.
 */
package com.ks.app.ui;

import app.stats.CommonStatistics;

import exception.ApiException;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.ks.app.R;
import com.ks.base.application.BaseActivity;
import com.ks.base.event.BaseLoginResultEvent;
import com.ks.base.http.ApiSubscriber;
import com.ks.base.service.LoginRouter;
import com.ks.base.statistics.BasePropEvent;
import com.ks.base.utils.ToastUtils;
import com.ks.base.views.LoadingDialog;
import com.ks.base.views.dialog.BaseDialog;
import com.ks.base.views.dialog.TwoButtonDialog;
import com.syridor.common.EventBusUtil;

public class DakaCamRemoveAccountActivity extends BaseActivity {


    /**
     * This is non-null only while a removal request is in flight. Both callbacks dismiss it and
     * set it to null, so onDestroy finds it only if the screen is destroyed mid-request.
     */
    private LoadingDialog loadingDialog2;
    //region 注销账号

    /**
     * 显示确认弹窗
     */
    private void showConfirmDialog() {
        TwoButtonDialog.create(this)
                .setContentText(getString(R.string.main_sure_to_remove_account))
                .setTitleText(getString(R.string.main_tips))
                .setConfirmText(getString(R.string.main_sure_remove_account))
                .setCancelText(getString(R.string.main_cancel))
                .setListener(new TwoButtonDialog.TwoButtonListener() {
                    @Override
                    public void onCancel(TwoButtonDialog dialog) {

                    }

                    @Override
                    public void onConfirm(TwoButtonDialog dialog) {
                        // 确认注销
                        BasePropEvent event = new BasePropEvent();
                        event.pageName = "login";
                        event.type = "withdraw";
                        // The event is reported before the request starts, so it counts
                        // confirmations whatever the server later answers.
                        CommonStatistics.reportEvent(event);
                        removeAccount();
                    }
                }).show();
    }

    private void removeAccount() {
        loadingDialog2 = LoadingDialog.create(this)
                .withMessage(getString(R.string.main_removing_account), true);
        loadingDialog2.show();
        LoginRouter.cancelAccount(new ApiSubscriber<Object>() {
            @Override
            public void onSuccess(Object data) {
                if (loadingDialog2 != null) {
                    loadingDialog2.dismiss();
                    loadingDialog2 = null;
                }
                // User data is cleared before the event is posted, so any subscriber reacting to
                // it finds the session already gone.
                LoginRouter.clearUserData();
                // 发送登录结果 event
                BaseLoginResultEvent event = new BaseLoginResultEvent();
                EventBusUtil.postEvent(event);
                // The result is set before finish so the calling activity receives RESULT_OK.
                setResult(RESULT_OK);
                // 关闭自己
                finish();
            }

            @Override
            public void onFailure(ApiException e) {
                if (loadingDialog2 != null) {
                    loadingDialog2.dismiss();
                    loadingDialog2 = null;
                }
                // A null exception shows no message. Either way the screen stays open, so the user
                // can try again.
                if (e != null) {
                    String resultMsg = e.getMessage();
                    ToastUtils.showShortToast(DakaCamRemoveAccountActivity.this, resultMsg);
                }
            }
        });
    }



    //endregion

    @Override
    protected boolean shouldUseImmersiveMode() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dakacam_activity_remove_account;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        findViewById(R.id.btn_account_remove).setOnClickListener(this::onRemoveClick);
        findViewById(R.id.btn_back).setOnClickListener(this::onBackClick);
    }

    private void onRemoveClick(View v) {
        showConfirmDialog();
    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This covers destruction while a request is pending. Without it the loading dialog would
        // stay attached to a finished activity.
        BaseDialog dialog = loadingDialog2;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
