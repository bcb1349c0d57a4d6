/*
 * Implements IPayService for other modules. It builds an inline pay view, opens the bottom cashier
 * dialog or a full cashier screen, and turns a pay-type code into a DakaCamWxPayEvent on the event
 * bus.
 */
package com.ks.pay;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ks.base.service.AppServiceHelper;
import com.ks.base.service.IPayService;
import com.syridor.common.EventBusUtil;

/**
 * Registered with ARouter at "/pay/service". Every entry point picks the newer UI when
 * AppServiceHelper.isNewCashier() is true, and the older one otherwise.
 */
@Route(path = "/pay/service")
public class PayServiceImpl implements IPayService {
    @Override
    public View createPayView(FragmentActivity activity, String returnUrl) {
        if (AppServiceHelper.isNewCashier()) {
            return new VipPayView(activity, returnUrl);
        }else {
            return new VipPayView2(activity, returnUrl);
        }
    }

    @Override
    public void startPayment(FragmentActivity activity, String source) {
        if (AppServiceHelper.isNewCashier()) {
            CashierDialogFragment.showCashierDialog(activity, source);
        }else {
            LegacyCashierDialogFragment.showLegacyCashierDialog(activity, source);
        }
    }

    /**
     * init does no work, so no setup state exists in this class.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void openRechargePage(FragmentActivity fragmentActivity, String source) {
        if (AppServiceHelper.isNewCashier()) {
            // Unlike the legacy branch, the new cashier screen receives no source value.
            DakaCamNewCashierActivity.startActivity(fragmentActivity);
        }else {
            CashierActivity.startActivity(fragmentActivity, source);
        }
    }

    @Override
    public void setPayType(int type) {
        // This class keeps no pay type of its own; the value only travels inside the posted event.
        EventBusUtil.postEvent(new DakaCamWxPayEvent(type));
    }

}
