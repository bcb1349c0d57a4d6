/*
 * Event wrapping an updated work entity, which is passed in through the constructor and exposed as
 * workInfo.
 */
package com.ks.galberio.entity;

import com.syridor.common.NotProguard;

/**
 * 作品更新事件
 */
@NotProguard
public class DakaCamUpdateWorkEvent {

    public DakaCamWorkEntity workInfo;

    public DakaCamUpdateWorkEvent(DakaCamWorkEntity workEntity) {
        workInfo = workEntity;
    }
}
