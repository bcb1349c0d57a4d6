/*
 * Loads the channel configuration from listChannels with the same bounded retry as the
 * channel-config model, and pages through the cutout template list. loadPage picks the page (next
 * page for scene 2, page 1 otherwise) and requestTemplateList fetches it. Results go to
 * templateList, the scene to pageNumber, an end flag to lastPageLiveData and failures to
 * errorLiveData. currentPage and loadMode are shared with the callbacks, which step the page back
 * when a next-page load comes back empty or fails.
 */
package com.ks.cutout.viewmodel;

import cutout.CutoutApi;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ks.base.entity.BaseChannelConfig;
import com.ks.base.http.ApiSubscriber;
import com.ks.base.http.HttpManager;
import com.ks.cutout.entity.DakaCamCutEntity;
import com.ks.cutout.entity.DakaCamCutoutListEntity;
import com.syridor.common.http.HttpRequestManager;
import com.syridor.common.http.RxSchedulers;

import java.util.ArrayList;
import java.util.List;

import exception.ApiException;

public class CutoutTemplateViewModel extends ViewModel {
    private static final int MAX_RETRY_COUNT = 3;
    private static final String TEMPLATE_LIST_KEY = "image_template_list";
    private final String tag = getClass().getSimpleName();

    public MutableLiveData<BaseChannelConfig> channelConfig = new MutableLiveData<>();
    public MutableLiveData<List<DakaCamCutEntity>> templateList = new MutableLiveData<>();
    public MutableLiveData<Integer> pageNumber = new MutableLiveData<>();
    public MutableLiveData<Boolean> errorLiveData = new MutableLiveData<>();
    public MutableLiveData<Boolean> lastPageLiveData = new MutableLiveData<>();

    /**
     * currentPage starts at 0, so a first scene-2 call requests page 1. loadMode holds the scene
     * of the latest loadPage call and is read when the callbacks run.
     */
    private int currentPage, loadMode, configRetryCount, listRetryCount = 0;

    public void loadChannelConfig() {
        ApiSubscriber<BaseChannelConfig> gw = new ApiSubscriber<BaseChannelConfig>() {
            @Override
            public void onSuccess(BaseChannelConfig baseChannelConfig) {
                configRetryCount = 0;
                channelConfig.setValue(baseChannelConfig);
            }

            @Override
            public void onFailure(ApiException error) {
                if (configRetryCount >= MAX_RETRY_COUNT) {
                    configRetryCount = 0;
                    channelConfig.setValue(null);
                    return;
                }
                configRetryCount++;
                loadChannelConfig();
            }
        };
        HttpManager.getInstance().createApi(CutoutApi.class)
                .listChannels()
                .compose(RxSchedulers.handleResult())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(gw);
        HttpRequestManager.getInstance().add(tag, gw);
    }

    // scene 2 loads the next page, any other value reloads from page 1
    public void loadPage(int pageSize, int scene) {
        loadMode = scene;
        if (scene == 2) {
            int next = currentPage + 1;
            currentPage = next;
        } else {
            currentPage = 1;
        }
        requestTemplateList(pageSize, scene, currentPage);
    }

    public void requestTemplateList(final int pageSize, final int scene, int currentPage1) {
        // Callers can request a specific page directly. The page is stored here so the callbacks
        // compare against and roll back this value.
        this.currentPage = currentPage1;
        ApiSubscriber<DakaCamCutoutListEntity> lb = new ApiSubscriber<DakaCamCutoutListEntity>() {
            @Override
            public void onSuccess(DakaCamCutoutListEntity dakaCamCutoutListEntity) {
                listRetryCount = 0;
                // An empty page publishes an empty list. In next-page mode the counter steps back,
                // so if page 3 is empty it returns to 2 and the next scene-2 call asks for page 3
                // again.
                if (dakaCamCutoutListEntity == null || dakaCamCutoutListEntity.list.isEmpty()) {
                    templateList.setValue(new ArrayList<DakaCamCutEntity>());
                    if (CutoutTemplateViewModel.this.loadMode == 2) {
                        currentPage--;
                    }
                } else {
                    templateList.setValue(dakaCamCutoutListEntity.list);
                    // For example, with totalPages 5 and currentPage 5 the last-page flag is set.
                    // It is only ever set to true, never reset here.
                    if (dakaCamCutoutListEntity.totalPages <= currentPage) {
                        lastPageLiveData.setValue(true);
                    }
                }
                // Observers receive the scene that triggered the load, not the page number.
                pageNumber.setValue(scene);
            }

            @Override
            public void onFailure(ApiException error) {
                boolean errorFlag = true;
                // Only reloads (mode 1) are retried, up to three times, and each retry goes
                // through loadPage, which resets to page 1. Next-page failures are reported at
                // once.
                if (loadMode == 1) {
                    if (listRetryCount < MAX_RETRY_COUNT) {
                        errorFlag = false;
                        listRetryCount++;

                        loadPage(pageSize, scene);
                    } else {
                        listRetryCount = 0;
                    }
                }
                if (errorFlag) {
                    errorLiveData.setValue(true);
                    templateList.setValue(null);
                    pageNumber.setValue(scene);
                    // A failed next-page load undoes the increment from loadPage so the same page
                    // can be requested again.
                    if (CutoutTemplateViewModel.this.loadMode == 2) {
                        currentPage--;
                    }
                }
            }
        };

        HttpManager.getInstance().createApi(CutoutApi.class)
                .listTemplates(this.currentPage, pageSize)
                .compose(RxSchedulers.applySchedulers())
                .compose(RxSchedulers.handleResult())
                .subscribe(lb);
        // These subscribers are registered under TEMPLATE_LIST_KEY, while onCleared cancels by
        // tag, which covers only the channel-config subscribers.
        HttpRequestManager.getInstance().add(TEMPLATE_LIST_KEY, lb);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        HttpRequestManager.getInstance().cancel(tag);
    }
}
