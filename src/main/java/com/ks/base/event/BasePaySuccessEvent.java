package com.ks.base.event;

import com.syridor.common.NotProguard;

/**
 * @describe 支付成功
 */
@NotProguard
public class BasePaySuccessEvent {
}
