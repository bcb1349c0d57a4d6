/*
 * Loads paged image templates for a channel from the server and publishes them through
 * ImageEntityCache. loadWithMode is the entry point: it works out the page from the channel's
 * cached position and the mode, then calls loadTemplates. Mode 1 restarts at page 1 and retries
 * failures, while mode 2 asks for the next page and steps the page back on empty or failed
 * results. The request is registered under a key so that onCleared can cancel it.
 */
package com.ks.galberio.imageswap.vm;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ks.base.http.ApiSubscriber;
import com.ks.base.http.HttpManager;
import com.ks.galberio.imageswap.entity.ImageEntity;
import com.ks.galberio.imageswap.entity.ImageListEntity;
import com.syridor.common.http.HttpRequestManager;
import com.syridor.common.http.RxSchedulers;

import galberio.GalbeRioApi;
import galberio.ImageEntityCache;
import exception.ApiException;

import java.util.ArrayList;
import java.util.List;

public class ImageTemplateViewModel extends ViewModel {
    private boolean refreshing;
    public MutableLiveData<List<ImageEntity>> templateList = new MutableLiveData<>();
    public MutableLiveData<List<ImageEntity>> displayList = new MutableLiveData<>();
    /**
     * 页码改变监听
     */
    public MutableLiveData<Integer> pageChanged = new MutableLiveData<>();
    /**
     * 加载失败状态
     */
    public MutableLiveData<Boolean> loadFailed = new MutableLiveData<>();
    /**
     * 没有更多图片状态
     */
    public MutableLiveData<Boolean> noMoreData = new MutableLiveData<>();

    private static final String TEMPLATE_LIST_KEY = "image_template_list";
    private static final String CHANNEL_KEY = "IMAGE_CHANNEL";
    /**
     * 当前页
     */
    private int currentPage;
    /**
     * 最大重试次数
     */
    private static final int MAX_RETRY = 3;
    /**
     * 当前重试次数
     */
    private int retryCount = 0;
    /**
     * 加载方式：1 从第一页加载，2 加载下一页
     */
    private int loadMode;

    /**
     * 发布列表数据
     *
     * @param list 数据源
     */
    private void publishTemplates(int channel, List<ImageEntity> list) {
        // Mode 2 appends to the cached data, and any other mode counts as a refresh. The current
        // page is then stored as the channel's position, which loadWithMode reads to find the next
        // page.
        boolean isRefresh = loadMode != 2;
        templateList.setValue(ImageEntityCache.getInstance().cacheWorks(channel, list, isRefresh));
        displayList.setValue(ImageEntityCache.getInstance().cacheEntities(channel, list, isRefresh));
        ImageEntityCache.getInstance().putPosition(channel, currentPage);
    }

    /**
     * 获取数据
     *
     * @param pageNumber 页码
     * @param loadMode   加载方式
     */
    public void loadTemplates(int channel, int loadMode, int pageNumber) {
        currentPage = pageNumber;
        ApiSubscriber<ImageListEntity> subscriber = new ApiSubscriber<ImageListEntity>() {
            @Override
            public void onSuccess(ImageListEntity imageListEntity) {
                retryCount = 0;
                // A null response and an empty list both take the empty branch, which still
                // publishes an empty list.
                boolean hasData = imageListEntity != null && !imageListEntity.list.isEmpty();
                if (hasData) {
                    publishTemplates(channel, imageListEntity.list);
                    // For example, with totalPages 3, loading page 3 or any later page sets
                    // noMoreData.
                    if (imageListEntity.totalPages <= currentPage) {
                        noMoreData.setValue(true);
                    }
                } else {
                    publishTemplates(channel, new ArrayList<>());
                    // An empty next page steps currentPage back by one, so the field points at the
                    // last page that had data.
                    if (ImageTemplateViewModel.this.loadMode == 2) {
                        currentPage--;
                    }
                }
                pageChanged.setValue(loadMode);
                if (refreshing) {
                    refreshing = false;
                }
            }

            @Override
            public void onFailure(ApiException e) {
                boolean showMessage;
                // Only mode 1 retries, with up to MAX_RETRY (3) extra attempts through
                // loadWithMode, which reloads page 1. The counter resets on success or once the
                // retries are used up, and any other mode reports the failure at once.
                boolean isRefreshMode = ImageTemplateViewModel.this.loadMode == 1;
                showMessage = !isRefreshMode;
                if (!showMessage) {
                    // 重试
                    if (retryCount < MAX_RETRY) {
                        retryCount++;
                        loadWithMode(channel, loadMode);
                        return;
                    }
                    retryCount = 0;
                    showMessage = true;
                }
                if (showMessage) {
                    loadFailed.setValue(true);
                    // For a next-page load, the page is stepped back before publishing, so the
                    // position stored in the cache also returns to the last page loaded.
                    if (ImageTemplateViewModel.this.loadMode == 2) {
                        currentPage--;
                    }
                    publishTemplates(channel, null);
                    pageChanged.setValue(loadMode);
                }
            }
        };

        HttpManager.getInstance().createApi(GalbeRioApi.class)
                .listTemplates(currentPage, channel)
                .compose(RxSchedulers.io())
                .compose(RxSchedulers.mainThread())
                .subscribe(subscriber);
        // Registering the subscriber under TEMPLATE_LIST_KEY is what lets onCleared cancel an
        // in-flight list request.
        HttpRequestManager
                .getInstance()
                .addRequest(TEMPLATE_LIST_KEY, subscriber);
    }

    public void loadWithMode(int channel, int loadMode) {
        // The page comes from the cached position: mode 2 asks for position + 1 (position 2 gives
        // page 3), and any other mode restarts at page 1. This is the only place the loadMode
        // field is set, and the callbacks in loadTemplates read it.
        int position = ImageEntityCache.getInstance().getPosition(channel);
        currentPage = position;
        this.loadMode = loadMode;
        if (this.loadMode == 2) {
            currentPage = position + 1;
        } else {
            currentPage = 1;
        }
        loadTemplates(channel, loadMode, currentPage);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        HttpRequestManager.getInstance().cancelRequest(TEMPLATE_LIST_KEY);
    }

    /**
     * Marks a refresh as in progress; the next successful response clears the flag.
     */
    public void requestRefresh() {
        this.refreshing = true;
    }
}
