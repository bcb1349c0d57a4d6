/*
 * Loads a channel's templates page by page and publishes them through LiveData. loadTemplates
 * picks the page from the page number stored in TemplateCache, requestPage fetches it, and the
 * subscriber passes the page to publishTemplates, which writes it into the cache and posts the two
 * lists the cache returns. Failed mode 1 loads are retried, and onCleared cancels the tagged
 * request unless disableRequestCancel was called first.
 */
package com.ks.galberio.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ks.base.http.ApiSubscriber;
import com.ks.base.http.HttpManager;
import com.ks.galberio.GalbeRioApi;
import com.ks.galberio.TemplateCache;
import com.ks.galberio.entity.DakaCamTemplateEntity;
import com.ks.galberio.entity.DakaCamTemplateListEntity;
import com.syridor.common.VideoLogger;
import com.syridor.common.http.HttpRequestManager;
import com.syridor.common.http.RxSchedulers;

import exception.ApiException;

import java.util.ArrayList;
import java.util.List;

public class TemplateListViewModel extends ViewModel {
    private static final String REQUEST_TAG = "request_template_list";
    public MutableLiveData<List<DakaCamTemplateEntity>> templateList = new MutableLiveData<>();
    public MutableLiveData<List<DakaCamTemplateEntity>> cachedTemplateList = new MutableLiveData<>();
    /**
     * Receives the mode of each finished load, whether it succeeded or finally failed.
     */
    public MutableLiveData<Integer> pageLiveData = new MutableLiveData<>();
    private int currentPage;
    /**
     * Set only by loadTemplates, so a direct requestPage call runs with the paging, retry and
     * cache rules of the previous mode.
     */
    private int loadMode;
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Retries used by the current mode 1 load; reset on any success and after the last retry
     * fails.
     */
    private int retryCount;
    public MutableLiveData<Boolean> loadFailed = new MutableLiveData<>();
    public MutableLiveData<Boolean> noMorePages = new MutableLiveData<>();
    private boolean requestCancelled;

    /**
     * Reads the loadMode field when the response arrives, so hasCache is false only when the
     * latest load was an append.
     */
    private void publishTemplates(int channelId,
                                  List<DakaCamTemplateEntity> templates) {
        List<DakaCamTemplateEntity> total;
        List<DakaCamTemplateEntity> subList;
        boolean hasCache = loadMode != 2;
        total = TemplateCache.getInstance().savePagedTemplates(channelId, templates, hasCache);
        subList = TemplateCache.getInstance().saveChannelTemplates(channelId, templates, hasCache);
        // Stores the page per channel. loadTemplates reads it back with getStyle and adds 1 for
        // the next append. A failed request (null templates) stores no page.
        if (templates != null) {
            TemplateCache.getInstance().setStyle(channelId, currentPage);
        }
        // The cache gives null for an empty page as well, so that page is published as it is.
        templateList.setValue(total != null ? total : templates);
        cachedTemplateList.setValue(subList != null ? subList : templates);
    }

    public void loadTemplates(int channelId, int mode) {
        // The stored page is the last page published for this channel; with stored page 2, mode 2
        // requests page 3.
        currentPage = TemplateCache.getInstance().getStyle(channelId);
        loadMode = mode;
        // mode 2 appends the next page, any other mode starts again from page 1
        if (loadMode == 2) {
            currentPage++;
        } else {
            currentPage = 1;
        }
        requestPage(channelId, mode, currentPage);
    }

    public void requestPage(int channelId, int mode, int pageIndex) {
        // currentPage is shared by all requests, so each callback works with the page requested
        // last.
        currentPage = pageIndex;
        final ApiSubscriber<DakaCamTemplateListEntity> subscriber = new ApiSubscriber<DakaCamTemplateListEntity>() {
            @Override
            public void onSuccess(DakaCamTemplateListEntity data) {
                retryCount = 0;
                if (null != data && !data.list.isEmpty()) {
                    publishTemplates(channelId, data.list);
                    // With totalPages 3 and page 3, 3 <= 3 posts noMorePages.
                    if (data.totalPages <= currentPage) {
                        noMorePages.setValue(true);
                    }
                } else {
                    // Stepping back before publishing the empty list makes the stored page the
                    // last page that had data: stored 2, page 3 empty, page returns to 2 and 2 is
                    // stored again.
                    if (loadMode == 2) {
                        currentPage--;
                    }
                    publishTemplates(channelId, new ArrayList<>());
                    noMorePages.setValue(true);
                }
                pageLiveData.setValue(mode);
            }

            @Override
            public void onFailure(ApiException e) {
                boolean hasFinalError = true;
                // Each retry goes through loadTemplates, which resets the page to 1. With
                // MAX_RETRY_COUNT 3, the first failure plus three failed retries make four
                // attempts before loadFailed is posted.
                if (loadMode == 1) {
                    if (retryCount < MAX_RETRY_COUNT) {
                        hasFinalError = false;
                        retryCount++;
                        loadTemplates(channelId, mode);
                    } else {
                        retryCount = 0;
                    }
                }
                if (hasFinalError) {
                    loadFailed.setValue(true);
                    // Since null templates store no page, the next append asks for this same page
                    // again.
                    if (loadMode == 2) {
                        currentPage--;
                    }
                    publishTemplates(channelId, null);
                    pageLiveData.setValue(mode);
                }

            }

            @Override
            protected void onStart() {
                super.onStart();
                VideoLogger.warn("onStart requestDataByPage");
            }

            @Override
            public void onComplete() {
                super.onComplete();
                VideoLogger.warn("onComplete requestDataByPage");
            }
        };
        HttpManager.getInstance().createApi(GalbeRioApi.class)
                .getTemplateList(currentPage, channelId)
                .compose(RxSchedulers.applySchedulers()).compose(RxSchedulers.handleResponse())
                .subscribe(subscriber);
        HttpRequestManager.getInstance().addRequest(REQUEST_TAG, subscriber);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (!requestCancelled) {
            HttpRequestManager.getInstance().cancelRequest(REQUEST_TAG);
        }
    }

    /**
     * Called before the ViewModel is cleared, it lets the tagged request finish, so its callbacks
     * still write into TemplateCache and post to the LiveData fields.
     */
    public void disableRequestCancel() {
        requestCancelled = true;
    }

}
