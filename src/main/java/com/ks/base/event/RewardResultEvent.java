/*
 * Event reporting a reward outcome only as a true or false flag.
 */
package com.ks.base.event;

import com.syridor.common.NotProguard;

@NotProguard
public class RewardResultEvent {

    public boolean success;

    public RewardResultEvent(boolean success) {
        this.success = success;
    }
}
