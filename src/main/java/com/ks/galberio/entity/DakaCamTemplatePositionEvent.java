/*
 * Event carrying the id of the template that the list has scrolled to.
 */
package com.ks.galberio.entity;

import com.syridor.common.NotProguard;

/**
 * 模板页数据滑动位置事件实体
 */
@NotProguard
public class DakaCamTemplatePositionEvent {

    public int templateId;

    public DakaCamTemplatePositionEvent(int id) {
        templateId = id;
    }
}
