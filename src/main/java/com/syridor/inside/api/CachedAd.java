/*
 * Base for ads kept in a cache. It records source, slot id and a lifetime in minutes, with the
 * creation time taken at construction; subclasses supply destroy.
 */
package com.syridor.inside.api;

/**
 * 用于缓存的抽象广告类
 */
public abstract class CachedAd {
    /**
     * @param source 广告来源
     * @param slotId 广告位id
     * @param validMinutes 有效分钟数
     */
    protected CachedAd(int source, String slotId, int validMinutes) {
        this.source = source;
        this.slotId = slotId;
        this.validMinutes = validMinutes;
        this.createTime = System.currentTimeMillis();
    }

    public long createTime = -1;
    public int source;
    public String slotId;
    public String appKey;
    public int validMinutes;

    /**
     * 广告是否有效
     */
    public boolean isValid(){
        // Valid while the age in milliseconds is under validMinutes times 60,000; e.g. 30 minutes
        // gives 1,800,000 ms. With validMinutes 0 it is never valid.
        return System.currentTimeMillis() - createTime < this.validMinutes * 60 * 1000;
    }


    public abstract void destroy();
}
