/*
 * Subscription product details held in plain string fields.
 */
package com.ks.app.entity;

import android.text.TextUtils;

import com.syridor.common.NotProguard;

@NotProguard
public class MainSubscribeEntity {
    public String productName; //商品名称
    public String productPrice; //商品价格
    public String productExpirationDate; //商品到期时间
    public String deductionMethod; //扣费方式
    public String payType; //支付类型

    /**
     * Valid only when both name and price are non-empty; the other three fields may be null.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(productName) &&
                !TextUtils.isEmpty(productPrice);
    }
}
