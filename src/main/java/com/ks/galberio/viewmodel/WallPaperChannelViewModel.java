/*
 * Fetches wallpaper channels of a given type and publishes them through channelLiveData, retrying
 * failed requests. loadChannel registers each subscriber under CHANNEL_KEY, and onCleared passes
 * that key to cancelRequest.
 */
package com.ks.galberio.viewmodel;

import exception.ApiException;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ks.base.http.ApiSubscriber;
import com.ks.base.http.HttpManager;
import com.ks.galberio.GalbeRioApi;
import com.ks.galberio.entity.WallPaperChannelEntity;
import com.syridor.common.http.HttpRequestManager;
import com.syridor.common.http.RxSchedulers;

public class WallPaperChannelViewModel extends ViewModel {

    public MutableLiveData<WallPaperChannelEntity> channelLiveData = new MutableLiveData<>();

    private static final String CHANNEL_KEY = "WALL_PAPER_CHANNEL";

    private final int maxRetries = 3; // 最大重试次数

    /**
     * One counter serves all calls, whatever the type. It is reset on success and after giving up.
     */
    private int retryCount = 0; // 当前重试次数

    @Override
    protected void onCleared() {
        super.onCleared();
        HttpRequestManager.getInstance().cancelRequest(CHANNEL_KEY);
    }
    public void loadChannel(int type) {
        ApiSubscriber<WallPaperChannelEntity> subscriber = new ApiSubscriber<WallPaperChannelEntity>() {
            @Override
            public void onSuccess(WallPaperChannelEntity response) {
                retryCount = 0;
                channelLiveData.setValue(response);
            }
            @Override
            public void onFailure(ApiException error) {
                // With maxRetries 3, a request that fails every time is sent 4 times, and then
                // null is posted. Retries reuse the type captured by this subscriber, so they ask
                // for the same channels.
                if(retryCount >= maxRetries){
                    retryCount = 0;
                    channelLiveData.setValue(null);
                }else {
                    ++retryCount;
                    loadChannel(type);
                }
            }
        };

        HttpManager.getInstance().createApi(GalbeRioApi.class).getWallPaperChannels(type)
                .compose(RxSchedulers.applySchedulers())
                .compose(RxSchedulers.transformResult())
                .subscribe(subscriber);
        // Each retry calls loadChannel again, so it adds another subscriber under the same key.
        HttpRequestManager.getInstance().addRequest(CHANNEL_KEY,subscriber);
    }
}
