/*
 * Wraps one ImageWorkInfo, set by the constructor, so the updated work can be passed as an event.
 */
package com.ks.galberio.imageswap.entity;

import com.syridor.common.NotProguard;

@NotProguard
public class ImageUpdateWorkEvent {

    public ImageWorkInfo imageWorkInfo;

    public ImageUpdateWorkEvent(ImageWorkInfo imageWorkInfo) {
        this.imageWorkInfo = imageWorkInfo;
    }
}
