/*
 * Declares the Retrofit endpoints of the pay flow, each returning a Flowable of BaseResponse;
 * PayViewModel creates it through HttpManager.createApi. The two config calls share the
 * DakaCamVipAllConfig response type. createOrder and getOrderResult send form-encoded fields.
 */
package com.ks.pay;

import com.ks.base.entity.PreOrderInfo;
import com.ks.base.http.BaseResponse;

import io.reactivex.Flowable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 支付相关接口
 */
public interface PayApi {
    /**
     * 获取VIP价格数据
     */
    @POST("/a/pay/wanTuInfoB")
    Flowable<BaseResponse<DakaCamVipAllConfig>> getVipInfo();

    /**
     * This returns the same type as getVipInfo, so PayViewModel handles both responses with
     * identical code.
     */
    @POST("/a/cashier/config")
    Flowable<BaseResponse<DakaCamVipAllConfig>> getCashierConfig();

    /**
     * 获取VIP支付的订单信息
     */
    @FormUrlEncoded
    @POST("/a/pay/order")
    Flowable<BaseResponse<PreOrderInfo>> createOrder
            (@Field("payType") int payType, @Field("returnUrl") String returnUrl,
             @Field("amountType") int amountType);

    /**
     * 查询订单信息
     */
    @FormUrlEncoded
    @POST("/a/pay/result")
    Flowable<BaseResponse<DakaCamOrderResult>> getOrderResult(@Field("orderNo") String orderNo);

}
