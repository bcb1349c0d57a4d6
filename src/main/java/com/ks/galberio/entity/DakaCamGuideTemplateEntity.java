package com.ks.galberio.entity;

import com.syridor.common.NotProguard;

/**
 * 模板详情实体
 */
@NotProguard
public class DakaCamGuideTemplateEntity {

    /**
     * 引导模板页数据
     */
    public DakaCamTemplateEntity template;
}
