/*
 * Declares the Retrofit POST call that fetches the ad cloud configuration as a Flowable.
 */
package com.ks.adconfig;

import com.ks.base.http.BaseResponse;

import io.reactivex.Flowable;
import retrofit2.http.POST;

public interface AdConfigApi {

    /**
     * 获取广告配置
     */
    @POST("/a/base2/adConfig")
    Flowable<BaseResponse<AdsCloudConfig>> fetchAdConfig();
}
