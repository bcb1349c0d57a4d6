/*
 * Backs a paged list of custom tasks plus delete and submit actions, publishing each outcome
 * through LiveData fields the UI observes. loadTasks tracks the page number across calls and
 * reports the fetched list, whether more pages exist and which load mode produced the result.
 * deleteTasks and submitUrl each report a boolean result. All requests go through VideoEditApi
 * from HttpManager, and submitUrl stops CustomTaskPoller's polling on success.
 */
package com.ks.videoedit.vm;

import exception.ApiException;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ks.base.http.ApiSubscriber;
import com.ks.base.http.HttpManager;
import com.ks.videoedit.CustomTaskPoller;
import com.ks.videoedit.VideoEditApi;
import com.ks.videoedit.entity.CustomTaskEntity;
import com.ks.videoedit.entity.DakaCamCustomListTaskEntity;
import com.syridor.common.http.RxSchedulers;

import java.util.ArrayList;
import java.util.List;

public class CustomTaskViewModel extends ViewModel {
    public MutableLiveData<List<CustomTaskEntity>> tasks = new MutableLiveData<>();
    /**
     * Only ever set to true in this class, so it stays true across later refreshes unless other
     * code resets it.
     */
    public MutableLiveData<Boolean> noMoreData = new MutableLiveData<>();
    public MutableLiveData<Integer> loadModeLiveData = new MutableLiveData<>();
    public MutableLiveData<Boolean> loadError = new MutableLiveData<>();
    public MutableLiveData<Boolean> deleteResult = new MutableLiveData<>();
    public MutableLiveData<Boolean> submitResult = new MutableLiveData<>();
    /**
     * Stored so the asynchronous callbacks can read it; a second loadTasks call before the first
     * returns overwrites it for both.
     */
    private int loadMode;
    /**
     * Starts at 0, so a first call with mode 2 requests page 1.
     */
    private int currentPage;

    public void loadTasks(int loadMode) {
        this.loadMode = loadMode;
        // mode 2 loads the next page, any other mode starts over from page 1
        if (loadMode == 2) {
            ++currentPage;
        } else {
            currentPage = 1;
        }
        HttpManager.getInstance().createApi(VideoEditApi.class)
                .listCustomTasks(currentPage)
                .compose(RxSchedulers.mainThread())
                .compose(RxSchedulers.io())
                .subscribe(new ApiSubscriber<DakaCamCustomListTaskEntity>() {

                    @Override
                    public void onSuccess(DakaCamCustomListTaskEntity data) {
                        // An empty page during load-more rolls the page back, so the next
                        // load-more asks for the same page again: with page 3 loaded, mode 2
                        // requests page 4, and an empty result returns currentPage to 3.
                        if (data == null || data.list.isEmpty()) {
                            if (CustomTaskViewModel.this.loadMode == 2) {
                                CustomTaskViewModel.this.currentPage--;
                            }
                            CustomTaskViewModel.this.tasks.setValue(new ArrayList<>());
                            CustomTaskViewModel.this.noMoreData.setValue(true);
                        } else {
                            CustomTaskViewModel.this.tasks.setValue(data.list);
                            // For example, totalPages 5 with currentPage 5 marks the end, while
                            // currentPage 4 leaves noMoreData untouched.
                            if (data.totalPages <= CustomTaskViewModel.this.currentPage) {
                                CustomTaskViewModel.this.noMoreData.setValue(true);
                            }
                        }
                        // Set after tasks, so loadModeLiveData observers already see the new list;
                        // in mode 2 that list holds only the newly fetched page.
                        CustomTaskViewModel.this.loadModeLiveData.setValue(CustomTaskViewModel.this.loadMode);
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        // A null list, unlike the empty list sent on success, marks a failed load;
                        // in mode 2 the page is rolled back as it is for an empty result.
                        CustomTaskViewModel.this.tasks.setValue(null);
                        CustomTaskViewModel.this.loadError.setValue(true);
                        CustomTaskViewModel.this.loadModeLiveData.setValue(CustomTaskViewModel.this.loadMode);
                        if (CustomTaskViewModel.this.loadMode == 2) {
                            CustomTaskViewModel.this.currentPage--;
                        }
                    }
                });
    }

    public void deleteTasks(List<String> ids) {
        // An empty id list reports success without sending any request.
        if (ids.isEmpty()) {
            deleteResult.setValue(true);
        } else {
            // the request always carries at least two ids
            if (ids.size() == 1) {
                // The padding goes into the caller's own list, which then holds two entries
                // afterwards, and an unmodifiable list would throw here.
                ids.add("Placeholder999");
            }
            HttpManager.getInstance().createApi(VideoEditApi.class)
                    .deleteVideos(ids.toArray(new String[0]))
                    .compose(RxSchedulers.mainThread())
                    .compose(RxSchedulers.io())
                    .subscribe(new ApiSubscriber<Object>() {

                        @Override
                        public void onSuccess(Object response) {
                            deleteResult.setValue(true);
                        }

                        @Override
                        public void onFailure(ApiException e) {
                            deleteResult.setValue(false);
                        }
                    });
        }
    }

    public void submitUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            submitResult.setValue(true);
        } else {
            // The url goes out paired with the same fixed second entry used in deleteTasks,
            // through the deleteVideos call.
            String[] requestVideoIDs = new String[]{url, "Placeholder999"};
            HttpManager.getInstance().createApi(VideoEditApi.class)
                    .deleteVideos(requestVideoIDs)
                    .compose(RxSchedulers.mainThread())
                    .compose(RxSchedulers.io())
                    .subscribe(new ApiSubscriber<Object>() {

                        @Override
                        public void onSuccess(Object response) {
                            submitResult.setValue(true);
                            CustomTaskPoller.getInstance().stopPolling();
                        }

                        @Override
                        public void onFailure(ApiException e) {
                            submitResult.setValue(false);
                        }
                    });
        }
    }
}
