package com.ks.galberio.entity;

import com.syridor.common.NotProguard;

/**
 * 重新播放视频事件实体
 */
@NotProguard
public class DakaCamRePlayVideoEvent {
}
