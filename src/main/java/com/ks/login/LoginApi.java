/*
 * Declares the Retrofit endpoints the login module calls, each a POST under /a/user that returns a
 * Flowable of the server's BaseResponse wrapper. Form-encoded methods send their arguments as the
 * named form fields, and the sign-in, bind and token calls carry a BaseUserInfo in the response.
 */
package com.ks.login;

import com.ks.base.common.BaseUserInfo;
import com.ks.base.http.BaseResponse;

import io.reactivex.Flowable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LoginApi {

    @FormUrlEncoded
    @POST("/a/user/login")
    Flowable<BaseResponse<BaseUserInfo>> loginWithWxCode(@Field("wxCode") String wxCode);

    //注销
    @POST("/a/user/cancelAccount")
    Flowable<BaseResponse<Object>> cancelAccount();

    /**
     * Sends no parameters; the returned user info is what LoginServiceImpl.refreshToken saves.
     */
    @POST("/a/user/validateAndUpdateToken")
    Flowable<BaseResponse<BaseUserInfo>> validateToken();

    @FormUrlEncoded
    @POST("/a/user/sendPhoneCode")
    Flowable<BaseResponse<Object>> sendPhoneCode(@Field("phone") String phone);

    //wxbLogin
    @FormUrlEncoded
    @POST("/a/user/wxbLogin")
    Flowable<BaseResponse<BaseUserInfo>> passwordLogin(@Field("account") String account, @Field("password") String password);

    @FormUrlEncoded
    @POST("/a/user/phoneCodeLogin")
    Flowable<BaseResponse<BaseUserInfo>> phoneCodeLogin(@Field("phone") String phone, @Field("code") String code);

    @FormUrlEncoded
    @POST("/a/user/codeBindPhone")
    Flowable<BaseResponse<BaseUserInfo>> bindPhone(@Field("phone") String phone, @Field("code") String code);

}
