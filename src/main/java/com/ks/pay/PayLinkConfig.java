/*
 * Public fields for one entry of PayPrivacyConfig.hyperlink: index, text, link and color.
 */
package com.ks.pay;

import com.syridor.common.NotProguard;

@NotProguard
public class PayLinkConfig {
    public int index;
    public String text;
    public String link;
    public String color;
}
