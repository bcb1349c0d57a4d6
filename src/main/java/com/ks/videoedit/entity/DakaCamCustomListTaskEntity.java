/*
 * One page of tasks, with counters for the total, the total pages and the current page.
 */
package com.ks.videoedit.entity;

import com.syridor.common.NotProguard;

import java.util.List;

@NotProguard
public class DakaCamCustomListTaskEntity {
    public int totalPages;
    public int total;
    public int currentPage;
    public List<CustomTaskEntity> list;
}
