/*
 * Retrofit interface whose single POST to the update path returns the upgrade entity wrapped in a
 * BaseResponse as a Flowable.
 */
package com.ks.upgrade;

import com.ks.base.http.BaseResponse;

import io.reactivex.Flowable;

import retrofit2.http.POST;

public interface UpgradeApi {

    String UPDATE_PATH = "a/base2/update";


    @POST(UPDATE_PATH)
    Flowable<BaseResponse<DakaCamUpgradeEntity>> checkUpdate();
}
