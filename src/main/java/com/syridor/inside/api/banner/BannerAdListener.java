package com.syridor.inside.api.banner;

import android.view.View;

/**
 * <Banner广告监听器>
 *
 */
public abstract class BannerAdListener {
    
    /**
     * 广告出错
     *
     * @param view      广告组件
     * @param code      错误码
     * @param errorInfo 错误详情
     */
    public void onAdError(View view, String errorInfo, int code) {
    }
    
    /**
     * <广告被点击>
     *
     * @param view <广告组件>
     * @param type <广告类型>
     */
    public void onAdClicked(View view, int type) {
    }
    
    /**
     * <广告展示>
     *
     * @param view <广告组件>
     * @param type <广告类型>
     */
    public void onAdShown(View view, int type) {
    }
    
    /**
     * Banner的宽高需要单独设置
     *
     * @param view        <广告组件>
     * @param adWidth     <广告组件宽度>
     * @param adSizeWidth <广告组件高度>
     */
    public void onSizeChanged(View view, float adWidth, float adSizeWidth) {
    }
    
}
