/*
 * Forwards payment calls to the provider ARouter returns for "/pay/service", looked up again in
 * every method. A missing provider makes the void methods do nothing and createPayView return
 * null, and the params strings are passed along unread.
 */
package com.ks.base.service;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * 支付路由工具类
 * 提供统一的支付服务调用入口
 */
public class PayRouter {

    /**
     * 打开充值页面
     *
     * @param fragment 当前Activity
     */
    public static void openRechargePage(FragmentActivity fragment, String params) {
        IPayService service = getPayService();
        if (service != null) {
            service.openRechargePage(fragment, params);
        }
    }

    /**
     * No range check is made; the int is passed as is and is lost when no service exists.
     */
    public static void setPayType(int payType) {
        IPayService service = getPayService();
        if (service != null) {
            service.setPayType(payType);
        }
    }

    /**
     * Callers must handle null before adding the view to a layout.
     */
    public static View createPayView(FragmentActivity fragment, String params) {
        IPayService service = getPayService();
        if (service != null) {
            return service.createPayView(fragment, params);
        }
        return  null;
    }

    public static void startPayment(FragmentActivity fragment, String params) {
        IPayService service = getPayService();
        if (service != null) {
            service.startPayment(fragment, params);
        }
    }

    /**
     * 获取支付服务实例
     *
     * @return 支付服务实例
     */
    private static IPayService getPayService() {
        return (IPayService) ARouter.getInstance()
                .build("/pay/service")
                .navigation();
    }
}
