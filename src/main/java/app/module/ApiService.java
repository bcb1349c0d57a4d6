/*
 * Declares Retrofit POST endpoints, each returning an RxJava Flowable of a BaseResponse: feedback
 * data, auto-renew subscription info, and unsigning.
 */
package app.module;

import com.ks.app.entity.MainFeedbackEntity;
import com.ks.app.entity.MainSubscribeEntity;
import com.ks.base.http.BaseResponse;

import io.reactivex.Flowable;

import retrofit2.http.POST;

public interface ApiService {
    @POST("/a/base/showFeedback")
    Flowable<BaseResponse<MainFeedbackEntity>> fetchFeedback();

    @POST("/a/pay/autoRenewInfo")
    Flowable<BaseResponse<MainSubscribeEntity>> fetchAutoRenewInfo();

    //取消订阅
    @POST("/a/pay/unSign")
    Flowable<BaseResponse<Object>> unsign();
}
