package com.ks.galberio.entity;

import com.syridor.common.NotProguard;

/**
 * 数据刷新事件
 */
@NotProguard
public class WallPaperListEvent {
}
