package com.ks.galberio.entity;

import com.syridor.common.NotProguard;

/**
 * 模板页列表数据刷新事件实体
 */
@NotProguard
public class DakaCamTemplateListEvent {
}
