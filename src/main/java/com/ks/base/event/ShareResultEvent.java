/*
 * Event pairing a share source string with a click type int, both stored unchecked by the
 * constructor.
 */
package com.ks.base.event;

import com.syridor.common.NotProguard;

/**
 * @describe 分享结果事件
 */
@NotProguard
public class ShareResultEvent {

    public String from;

    public int clickType;

    public ShareResultEvent(String from, int clickType) {
        this.from = from;
        this.clickType = clickType;
    }
}
