/*
 * Nests one no-argument listener, OcrFinish, inside an otherwise empty interface.
 */
package com.bytedance.labcv.bytedcertsdk.callback;

/**
 * h5审核监听接口
 */
public interface H5CallBack {

    interface OcrFinish {
        /**
         * H5返回
         */
        void onFinish();
    }
}
