package com.bytedance.labcv.bytedcertsdk.callback;

/**
 * 弹窗dismiss监听接口
 */
public interface DismissCallback {
    /**
     * 弹窗dismiss回调
     */
    void onDismiss();
}
