/*
 * Event carrying a reward outcome as an int code; the constructor accepts any int, not only the
 * four constants.
 */
package com.ks.base.event;

import com.syridor.common.NotProguard;

@NotProguard
public class BaseRewardResultEvent {

    public static final int SUCCESS = 0;
    public static final int ERROR = -1;
    public static final int CANCEL = -2;
    public static final int TIMEOUT = -3;

    public int result;

    public BaseRewardResultEvent(int result) {
        this.result = result;
    }
}
