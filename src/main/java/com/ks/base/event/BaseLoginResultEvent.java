package com.ks.base.event;

import com.syridor.common.NotProguard;

/**
 * @describe 用户登录事件
 */
@NotProguard
public class BaseLoginResultEvent {
}
