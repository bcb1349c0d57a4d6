/*
 * Holds payment pre-order fields as public strings; packageValue starts with a fixed value.
 */
package com.ks.base.entity;

import com.syridor.common.NotProguard;

@NotProguard
public class PreOrderInfo {
    public String packageValue = "Sign=WXPay";
    public String appId;
    public String nonceStr;
    public String orderInfo;
    public String orderNo;
    public String partnerId;

    public String prepayId;
    public String sign;
    public String signNo;
    public String timeStamp;

    /**
     * Appends orderInfo as-is, without URL encoding, to a fixed scheme prefix; a null orderInfo
     * ends the link with the text "null".
     */
    public String getSignLink() {
        return "alipays://platformapi/startapp?appId=60000157&appClearTop=false&startMultApp=YES&sign_params=" + orderInfo;
    }
}
