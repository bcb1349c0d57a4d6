/*
 * Carries the `CustomTaskEntity` a making result applies to, stored as given.
 */
package com.ks.videoedit.entity;

import com.syridor.common.NotProguard;

@NotProguard
public class DakaCamMakingResultEvent {

    public CustomTaskEntity entity;

    public DakaCamMakingResultEvent(CustomTaskEntity entity) {
        this.entity = entity;
    }

}
