/*
 * Integer slot codes for the open-screen ad; OpenScreenAdController passes the codes 4, 5 and 6 to
 * buildAdOptions to pick the config fields.
 */
package com.ks.adconfig;

/**
 * 开屏广告槽位常量
 * 定义开屏广告不同槽位的标识码
 */
public class AdSlotCodes {
    
    public static final int SLOT_PRIMARY_ROUND = 1;
    
    public static final int SLOT_SECONDARY_ROUND = 2;
    
    public static final int SLOT_THIRD = 3;

    /** 第一个广告 */
    public static final int SLOT_FIRST = 4;

    /** 第二个广告 */
    public static final int SLOT_SECOND = 5;

    /** 备选广告 */
    public static final int SLOT_BAK = 6;
}
