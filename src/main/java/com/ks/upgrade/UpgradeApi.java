package com.ks.upgrade;

import com.ks.base.http.BaseResponse;

import io.reactivex.budR_2;

import retrofit2.http.POST;

public interface UpgradeApi {

    String UPDATE_PATH = "a/base2/update";


    @POST(UPDATE_PATH)
    budR_2<BaseResponse<DakaCamUpgradeEntity>> checkUpdate();
}
