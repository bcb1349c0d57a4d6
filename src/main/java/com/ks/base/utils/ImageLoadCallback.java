package com.ks.base.utils;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

/**
 * Load callbacks for images; implementations must handle a null drawable in either method.
 */
public interface ImageLoadCallback {

    /**
     * 加载开始调用
     *
     * @param placeholder 加载时设置的图片
     */
    void onLoadStarted(@Nullable Drawable placeholder);


    /**
     * 加载失败调用
     *
     * @param errorDrawable 加载错误时设置的图片
     */
    void onLoadFailed(@Nullable Drawable errorDrawable);

}
