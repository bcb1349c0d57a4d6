/*
 * Fetches the channel list from the remote API and publishes the result through channelLiveData,
 * retrying failed requests. loadChannel builds a subscriber, subscribes it to the API call and
 * registers it under CHANNEL_KEY. onCleared passes the same key to cancelRequest when the
 * ViewModel is discarded.
 */
package com.ks.galberio.viewmodel;

import exception.ApiException;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ks.base.http.ApiSubscriber;
import com.ks.base.http.HttpManager;
import com.ks.galberio.GalbeRioApi;
import com.ks.galberio.entity.DakaCamChannelEntity;
import com.syridor.common.http.HttpRequestManager;
import com.syridor.common.http.RxSchedulers;

public class GalberioChannelViewModel extends ViewModel {

    public MutableLiveData<DakaCamChannelEntity> channelLiveData = new MutableLiveData<>();

    private static final String CHANNEL_KEY = "GALBERIO_CHANNEL";

    private final int maxRetries = 3; // 最大重试次数

    /**
     * Shared across attempts. It is reset to 0 on success and after giving up, so the next
     * loadChannel call again gets 3 retries.
     */
    private int retryCount = 0; // 当前重试次数

    @Override
    protected void onCleared() {
        super.onCleared();
        HttpRequestManager.getInstance().cancelRequest(CHANNEL_KEY);
    }
    public void loadChannel() {
        ApiSubscriber<DakaCamChannelEntity> subscriber = new ApiSubscriber<DakaCamChannelEntity>() {
            @Override
            public void onSuccess(DakaCamChannelEntity response) {
                retryCount = 0;
                channelLiveData.setValue(response);
            }
            @Override
            public void onFailure(ApiException error) {
                // With maxRetries 3, a call that fails every time runs 4 attempts: counts 0, 1 and
                // 2 each trigger a retry, and the fourth failure sees 3 and posts null.
                if(retryCount >= maxRetries){
                    retryCount = 0;
                    channelLiveData.setValue(null);
                }else {
                    ++retryCount;
                    loadChannel();
                }
            }
        };

        HttpManager.getInstance().createApi(GalbeRioApi.class).getChannelList()
                .compose(RxSchedulers.applySchedulers())
                .compose(RxSchedulers.transformResult())
                .subscribe(subscriber);
        HttpRequestManager.getInstance().addRequest(CHANNEL_KEY,subscriber);
    }

}
