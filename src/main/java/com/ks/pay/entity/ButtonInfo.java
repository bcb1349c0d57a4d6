/*
 * Public-field button description: label text, plus clickable and visible values held as ints.
 */
package com.ks.pay.entity;

import com.syridor.common.NotProguard;

@NotProguard
public class ButtonInfo {

    public String text;
    public int clickable;
    public int visible;
}
