/*
 * Retrofit endpoint that POSTs the general config request and emits the wrapped configuration.
 */
package com.ks.base.config;

import com.ks.base.http.BaseResponse;

import io.reactivex.Flowable;

import retrofit2.http.POST;

public interface ConfigApi {

    /**
     * 通用配置接口
     */
    @POST("/a/base2/config")
    Flowable<BaseResponse<MainAllConfigEntity>> fetchConfig();
}
