/*
 * Carries a wx result code; isUserCancel holds only for code -2.
 */
package com.ks.pay;

import com.syridor.common.NotProguard;

@NotProguard
public class DakaCamWxPayEvent {

    public int wxCode;

    public boolean isUserCancel() {
        // -2: 用户取消
        return wxCode == -2;
    }

    public DakaCamWxPayEvent(int wxCode) {
        this.wxCode = wxCode;
    }
}
