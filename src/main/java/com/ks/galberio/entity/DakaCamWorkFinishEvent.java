package com.ks.galberio.entity;

import com.syridor.common.NotProguard;

/**
 * 作品完成事件
 */
@NotProguard
public class DakaCamWorkFinishEvent {
}
