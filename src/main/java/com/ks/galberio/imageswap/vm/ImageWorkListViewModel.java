package com.ks.galberio.imageswap.vm;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ks.base.http.ApiSubscriber;
import com.ks.base.http.HttpManager;
import com.ks.galberio.imageswap.entity.ImageWorkInfo;
import com.ks.galberio.imageswap.entity.ImageWorkListEntity;
import com.syridor.common.http.RxSchedulers;

import galberio.GalbeRioApi;
import exception.ApiException;

import java.util.List;

/**
 * Loads the user's picture works page by page into works and sets noMoreData once the last page
 * has been reached. The page counter lives in this model, so successive loadWorks calls build on
 * one another. A failed load leaves null in works.
 */
public class ImageWorkListViewModel extends ViewModel {

    public MutableLiveData<List<ImageWorkInfo>> works = new MutableLiveData<>();

    public MutableLiveData<Boolean> noMoreData = new MutableLiveData<>();

    private int page;

    private int mode;

    public void loadWorks(int mode) {
        this.mode = mode;
        // mode 1 reloads from the first page, anything else loads the next page
        if (this.mode == 1) {
            this.page = 1;
        } else {
            // The counter moves forward before the request is sent. For example, page 2 becomes 3
            // and page 3 is requested.
            this.page++;
        }
        HttpManager.getInstance().createApi(GalbeRioApi.class)
                .listPicWorks(this.page)
                .compose(RxSchedulers.mainThread())
                .compose(RxSchedulers.ioThread())
                .subscribe(new ApiSubscriber<ImageWorkListEntity>() {
                    @Override
                    public void onSuccess(ImageWorkListEntity data) {
                        if (data != null) {
                            works.setValue(data.list);
                            // noMoreData is only ever set to true, never back to false. For
                            // example, with totalPages 3, loading page 3 sets it.
                            if (data.totalPages <= page) {
                                noMoreData.setValue(true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        if (ImageWorkListViewModel.this.mode != 1) {
                            // A failed next-page load undoes the increment, so the next call asks
                            // for the same page again. A refresh stays on page 1.
                            page--;
                        }
                        works.setValue(null);
                    }
                });
    }

    public int getMode() {
        return mode;
    }
}
