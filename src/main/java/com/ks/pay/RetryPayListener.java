/*
 * Restarts payment when the retry dialog is dismissed, using the view's current pay channel and
 * its currently selected plan. Confirming the dialog does nothing.
 */
package com.ks.pay;

import com.ks.base.views.dialog.DialogCallback;

class RetryPayListener extends DialogCallback {
    final VipPayView2 payView;

    @Override
    public void onDismiss() {
        if (payView.payAdapter != null) {
            int index = payView.payAdapter.getSelectedIndex();
            DakaCamVipPayType type = payView.payAdapter.getData().get(index);
            payView.startPay(payView.payType, type.type);
        }
    }

    RetryPayListener(VipPayView2 payView) {
        this.payView = payView;
    }

    @Override
    public void onConfirm() {

    }
}
