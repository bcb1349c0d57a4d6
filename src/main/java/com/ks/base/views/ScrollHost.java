package com.ks.base.views;

import android.content.Context;

/**
 * 滚动容器
 */
public interface ScrollHost {
    Context getContext2();

    /**
     * 判断Host是否可用
     *
     * @return 是否可用
     */
    boolean isReady();

    /**
     * 设置滚动回调
     *
     * @param callback Snap回调
     */
    void setScrollCallback(SnapItemListener callback);

    void attach();

    void detach();
}
