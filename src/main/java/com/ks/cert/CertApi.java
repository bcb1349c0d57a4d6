/*
 * Retrofit endpoints for the certification flow: a form post of name and ID number, a
 * parameterless post that returns temporary storage credentials, and a form post that reports the
 * SDK token with an integer result. Each reply is wrapped in BaseResponse.
 */
package com.ks.cert;

import com.ks.base.http.BaseResponse;
import com.ks.cert.entity.VolcCertAkInfoEntity;

import io.reactivex.Flowable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CertApi {

    /**
     * 实名认证
     */
    @FormUrlEncoded
    @POST("/a/user/realNameCert")
    Flowable<BaseResponse<Object>> realNameCert(@Field("realName") String realName, @Field("idCard") String idCard);

    @POST("/a/volcano/ksSts")
    Flowable<BaseResponse<VolcCertAkInfoEntity>> ksStsCredentials();

    /**
     * 向服务端上报字节跳动token及认证结果
     */
    @FormUrlEncoded
    @POST("/a/user/realNameCertQuery")
    Flowable<BaseResponse<Object>> queryRealNameCert(@Field("bytedToken") String bytedToken, @Field("authResult") int authResult);
}
