/*
 * Event carrying a splash display status code from 1 to 3; the constructor accepts any int
 * unchecked.
 */
package com.ks.base.event;

import com.syridor.common.NotProguard;

/**
 * @describe 开屏展示结果的状态事件
 */
@NotProguard
public class LaunchAdResultEvent {

    public static final int NO_AD = 1;

    public static final int TIME_OUT = 2;

    public static final int AD_FINISH = 3;

    public int status;

    public LaunchAdResultEvent(int status) {
        this.status = status;
    }
}
