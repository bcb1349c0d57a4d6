/*
 * Payment contract exposed as an ARouter provider. PayRouter forwards each call to it unchanged,
 * and the params strings are not read on the router side.
 */
package com.ks.base.service;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 支付服务接口
 * <p>
 * 提供支付功能的统一入口，通过ARouter暴露
 */
public interface IPayService extends IProvider {

    /**
     * 开始支付流程
     *
     * @param fragment    当前Activity
     */
    void startPayment(FragmentActivity fragment, String params);

    void setPayType(int payType);

    void openRechargePage(FragmentActivity fragment, String params);

    View createPayView(FragmentActivity fragment, String params);
}
