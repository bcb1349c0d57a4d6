/*
 * Fetches the face channel configuration into channelConfig. On failure it re-requests up to three
 * more times before posting null. The request is also registered under CHANNEL_KEY, and onCleared
 * cancels that key when the model is discarded.
 */
package com.ks.galberio.imageswap.vm;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ks.base.entity.BaseChannelConfig;
import com.ks.base.http.ApiSubscriber;
import com.ks.base.http.HttpManager;
import com.syridor.common.http.HttpRequestManager;
import com.syridor.common.http.RxSchedulers;

import galberio.GalbeRioApi;
import exception.ApiException;

public class VideoChannelViewModel extends ViewModel {

    private static final String CHANNEL_KEY = "VIDEO_CHANNEL";

    public MutableLiveData<BaseChannelConfig> channelConfig = new MutableLiveData<>();

    private final int maxRetry = 3;

    /**
     * Counts consecutive failures. It is reset to 0 on success and when the model gives up, so the
     * next call starts with a fresh set of retries.
     */
    private int retryCount = 0;

    @Override
    protected void onCleared() {
        super.onCleared();
        HttpRequestManager.getInstance().cancel(CHANNEL_KEY);
    }

    public void loadChannelConfig() {
        ApiSubscriber<BaseChannelConfig> subscriber = new ApiSubscriber<BaseChannelConfig>() {
            @Override
            public void onSuccess(BaseChannelConfig data) {
                retryCount = 0;
                channelConfig.setValue(data);
            }

            @Override
            public void onFailure(ApiException exception) {
                // Four attempts are made in all. Failures 1 to 3 each trigger another request, and
                // the fourth failure posts null.
                if (retryCount < maxRetry) {
                    retryCount++;
                    loadChannelConfig();
                } else {
                    retryCount = 0;
                    channelConfig.setValue(null);
                }
            }
        };
        HttpManager.getInstance().createApi(GalbeRioApi.class)
                .getFaceChannelConfig()
                .compose(RxSchedulers.ioThread())
                .compose(RxSchedulers.mainThread())
                .subscribe(subscriber);
        // Registers the subscriber under CHANNEL_KEY, the same key that onCleared cancels.
        HttpRequestManager.getInstance().request(CHANNEL_KEY, subscriber);
    }

}
