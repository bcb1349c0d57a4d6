package com.ks.galberio.entity;

import com.syridor.common.NotProguard;

import java.util.List;

/**
 * 模板列表数据实体
 */
@NotProguard
public class DakaCamTemplateListEntity {

    /**
     * 总数
     */
    public int totalCount;

    /**
     * 每页展示大小
     */
    public int pageSize;

    /**
     * 总页数
     */
    public int totalPages;

    /**
     * 当前页数
     */
    public int pageNo;

    /**
     * 集合
     */
    public List<DakaCamTemplateEntity> list;
}
