/*
 * Fetches a guide template from the remote API and publishes it through templateLiveData, or
 * publishes null when the request fails or the returned template is unusable. loadTemplate
 * registers its subscriber under SHARE_DIALOG_KEY, and onCleared passes that key to cancelRequest.
 * Unlike the channel ViewModels, it makes no retry.
 */
package com.ks.galberio.viewmodel;

import exception.ApiException;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ks.base.http.ApiSubscriber;
import com.ks.base.http.HttpManager;
import com.ks.galberio.GalbeRioApi;
import com.ks.galberio.entity.DakaCamGuideTemplateEntity;
import com.ks.galberio.entity.DakaCamTemplateEntity;
import com.syridor.common.http.HttpRequestManager;
import com.syridor.common.http.RxSchedulers;

public class ShareTemplateViewModel extends ViewModel {

    public MutableLiveData<DakaCamTemplateEntity> templateLiveData = new MutableLiveData<>();

    private static final String SHARE_DIALOG_KEY = "request_share_dialog";

    public void loadTemplate() {
        ApiSubscriber<DakaCamGuideTemplateEntity> subscriber = new ApiSubscriber<DakaCamGuideTemplateEntity>() {
            @Override
            public void onSuccess(DakaCamGuideTemplateEntity entity) {
                // A template is usable only with a positive id and a non-empty previewName and
                // previewMp4. A null entity or template fails the same check, so observers get
                // null in every unusable case.
                boolean result = entity != null && entity.template != null &&
                        entity.template.id > 0 && !TextUtils.isEmpty(entity.template.previewName) && !TextUtils.isEmpty(entity.template.previewMp4);
                templateLiveData.setValue(result ? entity.template : null);
            }
            @Override
            public void onFailure(ApiException error) {
                // To observers, a failed request and an unusable template look the same.
                templateLiveData.setValue(null);
            }
        };
        HttpManager.getInstance().createApi(GalbeRioApi.class).getGuideTemplates()
                .compose(RxSchedulers.applySchedulers())
                .compose(RxSchedulers.transformResult())
                .subscribe(subscriber);
        HttpRequestManager.getInstance().addRequest(SHARE_DIALOG_KEY,subscriber);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        HttpRequestManager.getInstance().cancelRequest(SHARE_DIALOG_KEY);
    }
}
