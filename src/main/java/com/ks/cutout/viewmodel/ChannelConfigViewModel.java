/*
 * Fetches the channel configuration through listChannelsWithImages(1) and publishes it on
 * channelConfig, retrying a failed request a bounded number of times before publishing null. Each
 * subscriber is registered with HttpRequestManager under the class's simple name, and onCleared
 * cancels everything registered under that tag.
 */
package com.ks.cutout.viewmodel;

import cutout.CutoutApi;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ks.base.entity.BaseChannelConfig;
import com.ks.base.http.ApiSubscriber;
import com.ks.base.http.HttpManager;
import com.syridor.common.http.HttpRequestManager;
import com.syridor.common.http.RxSchedulers;

import exception.ApiException;

public class ChannelConfigViewModel extends ViewModel {
    private static final int MAX_RETRY_COUNT = 3;
    private final String tag = getClass().getSimpleName();

    public MutableLiveData<BaseChannelConfig> channelConfig = new MutableLiveData<>();

    private int retryCount;

    public void loadChannelConfig() {
        ApiSubscriber<BaseChannelConfig> gw = new ApiSubscriber<BaseChannelConfig>() {
            @Override
            public void onSuccess(BaseChannelConfig baseChannelConfig) {
                // Resetting here means a later loadChannelConfig call gets the full retry budget
                // again.
                retryCount = 0;
                channelConfig.setValue(baseChannelConfig);
            }

            @Override
            public void onFailure(ApiException error) {
                // With MAX_RETRY_COUNT 3 there are four attempts in all: failures one to three
                // raise the counter from 0 to 3 and re-request, and the fourth failure sees 3 >= 3
                // and publishes null.
                if (retryCount >= MAX_RETRY_COUNT) {
                    retryCount = 0;
                    channelConfig.setValue(null);
                    return;
                }
                retryCount++;
                loadChannelConfig();
            }
        };
        HttpManager.getInstance().createApi(CutoutApi.class)
                .listChannelsWithImages(1)
                .compose(RxSchedulers.handleResult())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(gw);
        // Each retry registers a new subscriber under the same tag, so one cancel call covers all
        // of them.
        HttpRequestManager.getInstance().add(tag, gw);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        HttpRequestManager.getInstance().cancel(tag);
    }
}
