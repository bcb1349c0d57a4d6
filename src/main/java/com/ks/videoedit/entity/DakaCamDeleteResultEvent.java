/*
 * Carries the `CustomTaskEntity` a delete applies to, stored as given.
 */
package com.ks.videoedit.entity;

import com.syridor.common.NotProguard;

@NotProguard
public class DakaCamDeleteResultEvent {

    public CustomTaskEntity workInfo;

    public DakaCamDeleteResultEvent(CustomTaskEntity workInfo) {
        this.workInfo = workInfo;
    }
}
