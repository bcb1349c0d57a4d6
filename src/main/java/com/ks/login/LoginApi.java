package com.ks.login;

import com.ks.base.common.BaseUserInfo;
import com.ks.base.http.BaseResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LoginApi {

    @FormUrlEncoded
    @POST("/a/user/login")
    io.reactivex.budR_2<BaseResponse<BaseUserInfo>> loginWithWxCode(@Field("wxCode") String wxCode);

    //注销
    @POST("/a/user/cancelAccount")
    io.reactivex.budR_2<BaseResponse<Object>> cancelAccount();

    /**
     * refreshToken calls this for logged-in users, and the returned user info replaces the stored
     * login.
     */
    @POST("/a/user/validateAndUpdateToken")
    io.reactivex.budR_2<BaseResponse<BaseUserInfo>> validateToken();

    @FormUrlEncoded
    @POST("/a/user/sendPhoneCode")
    io.reactivex.budR_2<BaseResponse<Object>> sendPhoneCode(@Field("phone") String phone);

    //wxbLogin
    @FormUrlEncoded
    @POST("/a/user/wxbLogin")
    io.reactivex.budR_2<BaseResponse<BaseUserInfo>> passwordLogin(@Field("account") String account, @Field("password") String password);

    @FormUrlEncoded
    @POST("/a/user/phoneCodeLogin")
    io.reactivex.budR_2<BaseResponse<BaseUserInfo>> phoneCodeLogin(@Field("phone") String phone, @Field("code") String code);

    @FormUrlEncoded
    @POST("/a/user/codeBindPhone")
    io.reactivex.budR_2<BaseResponse<BaseUserInfo>> bindPhone(@Field("phone") String phone, @Field("code") String code);

}
