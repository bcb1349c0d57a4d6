/*
 * Payment settings: option lists per channel, comments, channel switches, trial fields and VIP
 * state. isWxPay needs wxPay enabled and payWay equal to 1.
 */
package com.ks.pay;

import com.syridor.common.NotProguard;

import java.util.List;

@NotProguard
public class DakaCamVipPayConfig {

    public DakaCamVipPayConfig(){
    }

    public List<DakaCamVipPayType> alipayItems;
    public List<DakaCamVipPayType> wechatItems;

    public List<DakaCamPayComment> comment;

    public boolean zfbPay;
    public boolean wxPay;

    //0支付宝支付 1微信支付
    public int payWay;

    //试用相关内容
    public int productIdTrial;
    public int trialDay;
    public int trialPrice;
    /**
     * In the warning dialog, this chooses the renew wording over the become-VIP wording.
     */
    public boolean isVip;

    //是否展示试用按钮
    public boolean showTrial;
    //是否展示弹窗
    public boolean showTrialAlert;
    //会员到期时间
    public String vipEndTime;
    public String productType;

    public boolean isWxPay(){
        return wxPay && payWay == 1;
    }
}
