package com.ks.base.cloud;

import com.ks.base.cloud.entity.FetchStsEntity;

/**
 * h获取sts的回调
 */
public abstract class UploadCallback {
    /**
     * 请求数据返回
     *
     * @param entity 返回的数据
     */
    public abstract void onSuccess(FetchStsEntity entity);

    /**
     * 请求错误
     *
     * @param code 错误码
     * @param msg  失败描述
     */
    public abstract void onFailure(int code, String msg);
}
