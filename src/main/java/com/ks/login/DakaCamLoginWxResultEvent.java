/*
 * Event object carrying one wxCode string, which the constructor sets.
 */
package com.ks.login;

import com.syridor.common.NotProguard;

/**
 * wx callback
 */
@NotProguard
public class DakaCamLoginWxResultEvent {
    public String wxCode;

    public DakaCamLoginWxResultEvent(String wxCode) {
        this.wxCode = wxCode;
    }
}
