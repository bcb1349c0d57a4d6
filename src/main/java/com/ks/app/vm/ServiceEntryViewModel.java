/*
 * Fetches the feedback flag from ApiService and sets showEntry to true only when the entity says
 * it should be shown. A false flag or a failed request leaves showEntry unset, so observers never
 * see false from this class. The request is registered under tag so onCleared can cancel it.
 */
package com.ks.app.vm;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ks.app.entity.MainFeedbackEntity;
import com.ks.base.http.ApiSubscriber;
import com.ks.base.http.HttpManager;
import com.syridor.common.http.HttpRequestManager;
import com.syridor.common.http.RxSchedulers;

import app.module.ApiService;
import exception.ApiException;

/**
 * Asks the server whether the feedback entry is shown on the main screen; emits only when it is.
 */
public class ServiceEntryViewModel extends ViewModel {
    /**
     * The tag is the simple class name, so every instance of this class registers under the same
     * tag.
     */
    private final String tag = getClass().getSimpleName();

    public MutableLiveData<Boolean> showEntry = new MutableLiveData<>();

    public void loadServiceEntry() {
        ApiSubscriber<MainFeedbackEntity> subscriber = new ApiSubscriber<MainFeedbackEntity>() {
            @Override
            public void onSuccess(MainFeedbackEntity entity) {
                if (entity.isShow()) {
                    showEntry.setValue(true);
                }
            }

            @Override
            public void onFailure(ApiException error) {
            }
        };
        HttpManager.getInstance().createApi(ApiService.class)
                .fetchFeedback()
                .compose(RxSchedulers.<MainFeedbackEntity>handleResult())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(subscriber);
        // Registered after subscribe, so the request is already running when it becomes
        // cancellable.
        HttpRequestManager.getInstance().addRequest(tag, subscriber);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        HttpRequestManager.getInstance().cancelRequest(tag);
    }
}
