package com.ks.pay;

import com.syridor.common.NotProguard;

@NotProguard
public class DakaCamVipAllConfig {
    public DakaCamVipPayConfig higherList;
    public DakaCamVipPayConfig payList;
    public PayUiConfig uiConfig;

    //展示普通会员支出 标题
    public String normalTitle;
    //展示普通会员支出 描述
    public String normalDesc;
    //展示高级会员内容 标题
    public String higherTitle;
    //展示高级会员内容 描述1
    public String higherDesc1;
    //展示高级会员内容 描述2
    public String higherDesc2;
    /**
     * 默认收银台支付框选中: 1 为高级会员
     */
    public int defaultCashierTab;

    /**
     * Only tab value 1 opens on the higher tier; the default 0 and any other value do not.
     */
    public boolean defaultShowHigher(){
        return defaultCashierTab == 1;
    }
}
