/*
 * A serializable cartoon list item filled field by field, whose cover link, aspect rate, VIP flag
 * and name drive the list row.
 */
package com.dorbeno.cartoon.entity;

import com.syridor.common.NotProguard;

import java.io.Serializable;

@NotProguard
public class CartoonEntity implements Serializable {

    //封面的动图地址
    public String dynamicCoverLink;
    public String originalPic;
    //宽高比
    public float imgRate = 0.75f;
    public String finalPic;
    //是否需要会员权限
    public boolean isVip;
    public String cartoonType;
    public String previewName;

}
