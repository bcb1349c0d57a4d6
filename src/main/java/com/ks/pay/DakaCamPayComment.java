/*
 * Data for one comment row, including an optional tag.
 */
package com.ks.pay;

import com.syridor.common.NotProguard;

@NotProguard
public class DakaCamPayComment {

    public String head;

    public String name;
    public String title;
    public String content;

    public String tag;
}
