/*
 * One purchasable option. The warning dialog shows actual plus coupon as the original price, for
 * example actual 18 and coupon 12 display 30.
 */
package com.ks.pay;

import com.syridor.common.NotProguard;

@NotProguard
public class DakaCamVipPayType {

    public int type;
    public String title;
    //tag内容 可以不展示
    public String tag;
    //不带优惠价格的样式
    public String payUnit;
    public String unit;
    //实际支付价格内容
    public String actualPayTip;
    public String typeName;

    //实际支付价格
    public int actual;
    //优惠价格
    public int coupon;
    //是否是连续订阅 1是
    public int sign;

    //false-单次支付
    //true-会员自动续订
    public boolean showSubTip;

    public int freeDays;

    //是否选中的样式
    public boolean select;

    public boolean isSubscriptionType(){
        return sign == 1;
    }

}
