/*
 * One page of ImageWorkInfo results, with paging counters, as a plain field holder.
 */
package com.ks.galberio.imageswap.entity;

import com.syridor.common.NotProguard;

import java.util.List;

@NotProguard
public class ImageWorkListEntity {

    public int totalPages;
    public int totalCount;
    public int pageNo;
    public int pageSize;
    public List<ImageWorkInfo> list;
}
