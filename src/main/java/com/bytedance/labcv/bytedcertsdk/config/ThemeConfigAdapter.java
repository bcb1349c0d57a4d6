/*
 * Gives fixed defaults for every ThemeConfig getter; beauty intensity is the only state, a
 * protected field written by the setter and read by the getter. The interface's THEME_CONFIG
 * constant is an instance of this class, so subclasses can override single getters.
 */
package com.bytedance.labcv.bytedcertsdk.config;

import android.graphics.drawable.Drawable;

/**
 * 宿主SDK主题设置
 */
public class ThemeConfigAdapter implements ThemeConfig {


    //美颜强度
    protected int mBeautyIntensity = 0;


    /**
     * 设置底部美颜强度
     */
    @Override
    public void setBeautyIntensity(int intensity) {
        // Stored as given with no range check, so zero or negative values pass through.
        mBeautyIntensity = intensity;
    }

    @Override
    public int getBeautyIntensity() {
        return mBeautyIntensity;
    }

    @Override
    public boolean isInitNeedLoading() {
        return true;
    }

    @Override
    public float faceLiveProgressWidth() {
        // -1 tells callers to use their built-in width, per the interface contract.
        return -1;
    }

    @Override
    public int faceLiveProgressColor() {
        // Colors are ARGB ints; the leading 0xff makes them fully opaque.
        return 0xff2a90d7;
    }

    @Override
    public int faceLiveProgressBgColor() {
        return 0xffcccccc;
    }

    @Override
    public float faceLiveProgressGap() {
        return -1;
    }

    @Override
    public float faceLiveTextSize() {
        return -1;
    }

    @Override
    public int faceLiveTextColor() {
        return 0xff000000;
    }

    @Override
    public int faceLiveScreenBgColor() {
        return 0xffffffff;
    }

    @Override
    @Deprecated
    public Drawable faceLiveScreenBgImage() {
        return null;
    }

    @Override
    public boolean isFaceLiveBack() {
        return true;
    }

    @Override
    public Drawable faceLiveBackImage() {
        return null;
    }

    @Override
    public int faceLiveNavBarColor() {
        return 0xffffffff;
    }

    @Override
    public boolean isWebDarkMode() {
        return false;
    }
}
