/*
 * Loads the user's works one page at a time from the API and publishes each page's list to works.
 * Mode 2 advances currentPage and any other mode resets it to 1. A failed next-page request steps
 * the counter back so that a retry asks for the same page again, and it publishes null to works.
 */
package com.ks.galberio.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ks.base.http.ApiSubscriber;
import com.ks.base.http.HttpManager;
import com.ks.galberio.GalbeRioApi;
import com.ks.galberio.entity.DakaCamWorkEntity;
import com.ks.galberio.entity.DakaCamWorkListEntity;
import com.syridor.common.http.RxSchedulers;

import exception.ApiException;

import java.util.List;

/**
 * 打卡相机作品列表ViewModel
 */
public class DakaCamWorkListViewModel extends ViewModel {

    public MutableLiveData<List<DakaCamWorkEntity>> works = new MutableLiveData<>();
    public MutableLiveData<Boolean> noMoreData = new MutableLiveData<>();

    /**
     * Holds the mode of the latest loadWorks call. The failure callback reads it, and so does
     * getLoadMode.
     */
    private int loadMode;
    private int currentPage;

    /**
     * 加载作品数据
     *
     * @param mode 加载模式，2 为加载下一页，其他为从第一页加载
     */
    public void loadWorks(int mode) {
        loadMode = mode;

        if (mode == 2) {
            currentPage++;
        } else {
            currentPage = 1;
        }

        HttpManager.getInstance().createApi(GalbeRioApi.class)
                .getUserWorks(currentPage)
                .compose(RxSchedulers.applySchedulers())
                .compose(RxSchedulers.handleResult())
                .subscribe(new ApiSubscriber<DakaCamWorkListEntity>() {
                    @Override
                    public void onSuccess(DakaCamWorkListEntity data) {
                        if (data != null) {
                            works.setValue(data.list);
                            // This is the last-page test; for example, totalPages 3 with
                            // currentPage 3 sets noMoreData. This class only ever sets noMoreData
                            // to true, never back to false.
                            if (data.totalPages <= currentPage) {
                                noMoreData.setValue(true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(ApiException apiError) {
                        if (loadMode == 2) {
                            // This undoes the increment made on entry, so the next mode-2 call
                            // asks for the same page again.
                            currentPage--;
                        }
                        works.setValue(null);
                    }
                });
    }

    public int getLoadMode() {
        return loadMode;
    }
}
