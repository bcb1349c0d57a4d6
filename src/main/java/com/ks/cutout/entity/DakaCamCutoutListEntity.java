/*
 * One page of template results: the list plus paging totals, page number and page size.
 */
package com.ks.cutout.entity;

import com.syridor.common.NotProguard;

import java.util.List;

@NotProguard
public class DakaCamCutoutListEntity {
   public List<DakaCamCutEntity> list;
   public int totalCount;
   public int totalPages;
   public int pageNo;
   public int pageSize;

}
