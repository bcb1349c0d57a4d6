/*
 * Fetches one page of recommended templates over HTTP and publishes the result through
 * resultLiveData, or null on failure. Each call registers its subscriber with HttpRequestManager
 * under this class's tag.
 */
package com.ks.cutout.viewmodel;

import cutout.CutoutApi;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ks.base.http.ApiSubscriber;
import com.ks.base.http.HttpManager;
import com.ks.cutout.entity.DakaCamCutoutListEntity;
import com.syridor.common.http.HttpRequestManager;
import com.syridor.common.http.RxSchedulers;

import exception.ApiException;

/**
 * 照片处理列表业务部分
 */
public class CutoutListViewModel extends ViewModel {

    /**
     * Built from the simple class name, so every instance shares the same tag.
     */
    private final String logTag = getClass().getSimpleName();

    /**
     * 模板列表，失败时为 null
     */
    public MutableLiveData<DakaCamCutoutListEntity> resultLiveData = new MutableLiveData<>();

    /**
     * 加载模板列表
     */
    public void loadCutoutList(int type,int page,int rows){
        // LiveData.setValue is only allowed on the main thread, so these callbacks depend on the
        // scheduler transform applied below.
        ApiSubscriber<DakaCamCutoutListEntity> subscriber = new ApiSubscriber<DakaCamCutoutListEntity>() {
            @Override
            public void onSuccess(DakaCamCutoutListEntity result) {
                resultLiveData.setValue(result);
            }

            @Override
            public void onFailure(ApiException ex) {
                // Null is how observers recognise a failed load; there is no separate error value.
                resultLiveData.setValue(null);
            }
        };

        HttpManager.getInstance().createApi(CutoutApi.class)
                .recommendTemplates(type,page,rows)
                .compose(RxSchedulers.applySchedulers())
                .compose(RxSchedulers.handleResult())
                .subscribe(subscriber);

        // Registered after subscribe. Repeated calls add more subscribers under the same tag.
        HttpRequestManager.getInstance()
                .add(logTag,subscriber);
    }
}
