/*
 * Carries one template id, fixed by the constructor, to whoever receives the event.
 */
package com.ks.galberio.imageswap.entity;

import com.syridor.common.NotProguard;

@NotProguard
public class ImageListPositionEvent {
    public int templateId;

    public ImageListPositionEvent(int templateId) {
        this.templateId = templateId;
    }
}
