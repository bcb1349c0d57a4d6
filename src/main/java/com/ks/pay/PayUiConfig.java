/*
 * Groups two PayPrivacyConfig blocks, one under normal and one under sign.
 */
package com.ks.pay;

import com.syridor.common.NotProguard;

@NotProguard
public class PayUiConfig {
    public PayPrivacyConfig normal;
    public PayPrivacyConfig sign;
}
