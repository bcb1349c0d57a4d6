/*
 * Click listener base that forwards a click to onDebouncedClick only when the click falls outside
 * the interval since the last accepted click and, if so configured, is not blocked by the paused
 * flag.
 */
package com.ks.base.views;

import android.view.View;

/**
 * 防抖点击监听器：
 * - 在指定时间间隔内，重复点击直接忽略；
 * - 可选择在一次点击生效后忽略后续点击，直到状态被重置；
 */
public abstract class DebouncedClickListener implements View.OnClickListener {


    /**
     * Static, so the last accepted time is shared by every instance; an accepted click on one
     * listener blocks the others for their interval.
     */
    private static long lastClickTime = 0;
    private long intervalMillis = 900;


    /**
     * 是否在点击生效后忽略后续点击
     */
    private boolean ignoreWhenPaused = false;

    /**
     * 点击生效后置为true，可通过setPaused手动修改
     */
    private boolean paused = false;

    public DebouncedClickListener() {
    }

    public DebouncedClickListener(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public DebouncedClickListener(boolean ignoreWhenPaused) {
        this.ignoreWhenPaused = ignoreWhenPaused;
    }

    /**
     * 构造函数
     *
     * @param ignoreWhenPaused 是否在点击生效后忽略后续点击
     * @param intervalMillis   控制点击的时间间隔（毫秒）
     */
    public DebouncedClickListener(boolean ignoreWhenPaused, long intervalMillis) {
        this.ignoreWhenPaused = ignoreWhenPaused;
        this.intervalMillis = intervalMillis;
    }


    /**
     * 是否在当前状态下忽略点击
     */
    private boolean shouldIgnore() {
        return ignoreWhenPaused && paused;
    }

    /**
     * 是否点击过快（防抖判断），未过快时记录点击时间并标记已点击
     */
    private boolean isTooFrequent() {
        long now = System.currentTimeMillis();
        long duration = now - lastClickTime;
        // With an interval of 900, a click 500ms after the last accepted one is dropped, while one
        // at exactly 900ms, at 0ms, or with a negative gap passes.
        if (0L < duration && duration < intervalMillis) {
            return true;
        }
        lastClickTime = now;
        // Every accepted click sets paused, which blocks further clicks only when ignoreWhenPaused
        // is true; setPaused(false) releases it.
        paused = true;
        return false;
    }

    /**
     * 手动设置暂停状态
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * 获取当前暂停状态
     */
    public boolean isPaused() {
        return paused;
    }


    @Override
    public void onClick(View v) {
        if (shouldIgnore()) return;
        if (isTooFrequent()) return;
        onDebouncedClick(v);
    }

    /**
     * 子类实现真正的点击逻辑
     */
    public abstract void onDebouncedClick(View view);
}
