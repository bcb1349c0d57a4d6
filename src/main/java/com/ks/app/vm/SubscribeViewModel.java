/*
 * Runs two requests, each registered under its own tag so that onCleared cancels both.
 * loadSubscribeInfo publishes the subscription entity, or null when there is none. subscribe calls
 * unsign and publishes whether the server accepted it. LiveData setValue requires the main thread,
 * which applySchedulers is composed in to deliver on.
 */
package com.ks.app.vm;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ks.app.entity.MainSubscribeEntity;
import com.ks.base.http.ApiSubscriber;
import com.ks.base.http.BaseResponse;
import com.ks.base.http.HttpManager;
import com.syridor.common.http.HttpRequestManager;
import com.syridor.common.http.RxSchedulers;

import app.module.ApiService;
import exception.ApiException;

/**
 * The user's auto-renew subscription: loads it (null when there is none) and cancels it.
 */
public class SubscribeViewModel extends ViewModel {
    /**
     * The two requests use separate tags so each can be cancelled on its own, and both are
     * cancelled together in onCleared.
     */
    private static final String INFO_TAG = "SubscribeViewModel_info";
    private static final String CANCEL_TAG = "SubscribeViewModel_cancel";

    public MutableLiveData<MainSubscribeEntity> subscribeEntity = new MutableLiveData<>();
    public MutableLiveData<Boolean> subscribeSuccess = new MutableLiveData<>();

    public void loadSubscribeInfo() {
        ApiSubscriber<MainSubscribeEntity> subscriber = new ApiSubscriber<MainSubscribeEntity>() {
            @Override
            public void onSuccess(MainSubscribeEntity entity) {
                // An invalid entity and a failed request both publish null, so observers treat "no
                // subscription" and "unknown" alike.
                subscribeEntity.setValue(entity.isValid() ? entity : null);
            }

            @Override
            public void onFailure(ApiException error) {
                subscribeEntity.setValue(null);
            }
        };
        HttpManager.getInstance().createApi(ApiService.class)
                .fetchAutoRenewInfo()
                .compose(RxSchedulers.<MainSubscribeEntity>handleResult())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(subscriber);
        HttpRequestManager.getInstance().addRequest(INFO_TAG, subscriber);
    }

    /**
     * Cancels the subscription; subscribeSuccess tells whether the server did.
     */
    public void subscribe() {
        ApiSubscriber<BaseResponse<Object>> subscriber = new ApiSubscriber<BaseResponse<Object>>() {
            @Override
            public void onSuccess(BaseResponse<Object> response) {
                // The raw BaseResponse is checked here because this chain skips handleResult; a
                // response the server rejects gives false, just as a failure does.
                subscribeSuccess.setValue(response.isSuccess());
            }

            @Override
            public void onFailure(ApiException error) {
                subscribeSuccess.setValue(false);
            }
        };
        HttpManager.getInstance().createApi(ApiService.class)
                .unsign()
                .compose(RxSchedulers.applySchedulers())
                .subscribe(subscriber);
        HttpRequestManager.getInstance().addRequest(CANCEL_TAG, subscriber);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        HttpRequestManager.getInstance().cancelRequest(INFO_TAG);
        HttpRequestManager.getInstance().cancelRequest(CANCEL_TAG);
    }
}
