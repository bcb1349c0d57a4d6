package com.bytedance.labcv.bytedcertsdk.callback;

import com.bytedance.labcv.bytedcertsdk.net.BDResponse;

import org.json.JSONObject;

/**
 * SDK回调接口
 */
public interface SDKCallBack {
    /**
     * 上报H5结果ocr回调
     */
    interface OcrCallback {
        /**
         * H5审核结束回调
         *
         * @param code     结果码
         * @param msg      结果消息
         * @param core_ocr 核心Ocr字段
         * @param ocrInfo  ocr补充信息
         */
        void onOcrFinish(int code, String msg, String core_ocr, String ocrInfo);
    }

    /**
     * 字节token生成
     */
    interface BytedTokenCallback {
        /**
         * 生成token结束
         *
         * @param code    结果码
         * @param message Token生成的返回信息
         * @param token   Token
         * @param extra   额外信息
         */
        void onBytedTokenFinish(int code, String message, String token, String extra);
    }

    /**
     * 获取结果
     */
    interface ResultCallback {
        /**
         * 获取结果结束
         *
         * @param code    结果码
         * @param message 错误信息
         * @param result  后台返回的结果信息
         */
        void onResultFinish(int code, String message, JSONObject result);
    }

    /**
     * 获取视频id回调
     */
    interface UploadVideoCallback {

        /**
         * 获取视频id回调
         *
         * @param videoId 视频id
         * @param code    结果码
         * @param message 信息
         * @param extra   额外信息
         */
        void onUploadFinsh(String videoId, int code, String message, String extra);
    }

    /**
     * 通用网络请求监听
     */
    interface CommonRequestCallback {

        /**
         * 请求结果返回
         */
        void onRequestFinish(BDResponse bdResponse);
    }

    /**
     * Face-live回调
     */
    interface FaceLiveCallback {
        /**
         * face-live返回
         */
        void onFaceLiveFinish(BDResponse bdResponse);
    }
}
