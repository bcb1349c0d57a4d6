/*
 * Public-field holder for one text block: content, size, color, showCheckbox as an int, a list of
 * hyperlink entries and the popConfig entity.
 */
package com.ks.pay;

import com.ks.pay.entity.AgreeSubscriptionEntity;
import com.syridor.common.NotProguard;

import java.util.List;

@NotProguard
public class PayPrivacyConfig {
    public String content;
    public int size;
    public String color;
    public int showCheckbox;
    public List<PayLinkConfig> hyperlink;
    public AgreeSubscriptionEntity popConfig;
}
