/*
 * Retry-dialog callback: when the dialog reports dismissal, it restarts payment through
 * VipPayView3.startPay with the view's current payType and the type of the item selected in its
 * pay-type adapter.
 */
package com.ks.pay;

import com.ks.base.views.dialog.DialogCallback;

class PayRetryListener extends DialogCallback {
    final VipPayView3 payView;

    PayRetryListener(VipPayView3 payView) {
        this.payView = payView;
    }

    @Override
    public void onDismiss() {
        if (payView.payTypeAdapter != null) {
            int pos = payView.payTypeAdapter.getSelectedIndex();
            DakaCamVipPayType item = payView.payTypeAdapter.getData()
                .get(pos);
            payView.startPay(payView.payType, item.type);
        }
    }
}
