/*
 * Restarts payment when the retry dialog is dismissed, using the pay view's current channel and
 * selected plan, and does nothing when no plan resolves.
 */
package com.ks.pay;

import com.ks.base.views.dialog.DialogCallback;

class RetryCallback extends DialogCallback {

    final VipPayView payView;

    RetryCallback(VipPayView payView) {
        this.payView = payView;
    }

    @Override
    public void onDismiss() {
        DakaCamVipPayType payType = payView.getPayType();
        if (payType == null) {
            return;
        }
        payView.startPay(payView.payMode, payType.type);
    }
}
