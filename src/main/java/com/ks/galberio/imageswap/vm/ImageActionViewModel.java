/*
 * Sends a delete request for a face image folder and reports the outcome through actionResult:
 * true when the server call succeeds, false for an empty id or any API failure. The request runs
 * on the io scheduler and the result is set on the main thread, so observers receive it there.
 */
package com.ks.galberio.imageswap.vm;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ks.base.http.ApiSubscriber;
import com.ks.base.http.HttpManager;
import com.syridor.common.http.RxSchedulers;

import galberio.GalbeRioApi;
import exception.ApiException;

public class ImageActionViewModel extends ViewModel {
    public MutableLiveData<Boolean> actionResult = new MutableLiveData<>();

    public void submit(String folderId) {
        // An empty or null id fails at once without touching the network, so observers still get a
        // false result.
        if (TextUtils.isEmpty(folderId)) {
            actionResult.setValue(false);
            return;
        }
        HttpManager.getInstance().createApi(GalbeRioApi.class)
                .deleteFaceImage(folderId)
                .compose(RxSchedulers.io())
                .compose(RxSchedulers.mainThread())
                .subscribe(new ApiSubscriber<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                        actionResult.setValue(true);
                    }

                    @Override
                    public void onFailure(ApiException exception) {
                        actionResult.setValue(false);
                    }
                });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }
}
