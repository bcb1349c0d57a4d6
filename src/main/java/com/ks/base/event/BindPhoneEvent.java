/*
 * Event with a single public flag for the phone-binding outcome, set by the constructor.
 */
package com.ks.base.event;

import com.syridor.common.NotProguard;

/**
 * @describe 绑定手机号的状态事件 结果为true:绑定成功，false:未绑定成功
 */
@NotProguard
public class BindPhoneEvent {

    public boolean success;

    public BindPhoneEvent(boolean success) {
        this.success = success;
    }
}
