/*
 * Public-field data holder for an agreement prompt: content text, hyperlink configs, size, color
 * and two button descriptions.
 */
package com.ks.pay.entity;

import com.ks.pay.PayLinkConfig;
import com.syridor.common.NotProguard;

import java.util.List;

@NotProguard
public class AgreeSubscriptionEntity {
    public String content;
    public List<PayLinkConfig> hyperlink;
    public int size;
    public String color;
    public ButtonInfo agreeBtn;
    public ButtonInfo cancelBtn;
}
