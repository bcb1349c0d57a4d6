/*
 * Loads a paged list of custom tasks from the VideoEditApi service and deletes a chosen set of
 * them, publishing every outcome through LiveData fields for the UI to observe. loadTasks keeps
 * the page number between calls, so a type of 2 advances one page while any other type restarts at
 * page 1, and the response callbacks roll the counter back when a next-page request yields nothing
 * or fails. pageState echoes the request type after each response, so observers can tell a refresh
 * from a load-more.
 */
package com.ks.videoedit.vm;

import exception.ApiException;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ks.base.http.ApiSubscriber;
import com.ks.base.http.HttpManager;
import com.ks.videoedit.VideoEditApi;
import com.ks.videoedit.entity.CustomTaskEntity;
import com.ks.videoedit.entity.DakaCamCustomListTaskEntity;
import com.syridor.common.http.RxSchedulers;

import java.util.ArrayList;
import java.util.List;

public class CustomTaskViewModel2 extends ViewModel {

    /**
     * Holds only the rows of the latest page, not an accumulated list; it is set to an empty list
     * when a page has no rows and to null on failure.
     */
    public MutableLiveData<List<CustomTaskEntity>> taskList = new MutableLiveData<>();
    /**
     * Set to true when the server returns no rows or when the page just loaded is at or past
     * totalPages; nothing in this class sets it back to false.
     */
    public MutableLiveData<Boolean> noMoreData = new MutableLiveData<>();
    public MutableLiveData<Integer> pageState = new MutableLiveData<>();
    public MutableLiveData<Boolean> loadError = new MutableLiveData<>();
    // 提交结果
    public MutableLiveData<Boolean> submitResult = new MutableLiveData<>();

    /**
     * One-based page counter shared by successive loadTasks calls and by the asynchronous
     * callbacks that may decrement it.
     */
    private int pageNumber;
    private int requestType;

    public void loadTasks(int type) {

        requestType = type;

        // 2: load the next page
        if (type == 2) {
            pageNumber++;
        } else {
            pageNumber = 1;
        }

        HttpManager.getInstance()
                .createApi(VideoEditApi.class)
                .listTemplates(pageNumber)
                .compose(RxSchedulers.schedulerTransformer())
                .compose(RxSchedulers.resultTransformer())
                .subscribe(new ApiSubscriber<DakaCamCustomListTaskEntity>() {
                    @Override
                    public void onSuccess(DakaCamCustomListTaskEntity t) {
                        // An empty next page is undone: with pageNumber raised from 3 to 4 and no
                        // rows returned, it drops back to 3, so the following load-more asks for
                        // page 4 again.
                        if (null == t || t.list.isEmpty()) {
                            if (requestType == 2) {
                                pageNumber--;
                            }
                            taskList.setValue(new ArrayList<>());
                            noMoreData.setValue(true);
                        } else {
                            taskList.setValue(t.list);
                            // Example: totalPages 3 with pageNumber 3 marks the end of the list,
                            // while pageNumber 2 leaves noMoreData untouched.
                            if (t.totalPages <= pageNumber) {
                                noMoreData.setValue(true);
                            }
                        }
                        pageState.setValue(requestType);
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        taskList.setValue(null);
                        loadError.setValue(true);
                        pageState.setValue(requestType);
                        // Same rollback as for an empty page, so a failed load-more can be retried
                        // on the same page number.
                        if (requestType == 2) {
                            pageNumber--;
                        }
                    }
                });
    }

    public void submitTasks(List<Integer> selected) {
        // An empty or null selection counts as success and no request is sent.
        if (selected == null || selected.isEmpty()) {
            submitResult.setValue(true);
            return;
        }

        // A one-element selection is padded to two elements before sending; the padding is written
        // into the caller's list, so that list has to be mutable.
        if (selected.size() == 1) {
            selected.add(-999);
        }

        HttpManager.getInstance()
                .createApi(VideoEditApi.class)
                .deleteTemplates(selected.toArray(new Integer[]{}))
                .compose(RxSchedulers.schedulerTransformer())
                .compose(RxSchedulers.resultTransformer())
                .subscribe(new ApiSubscriber<Object>() {
                    @Override
                    public void onSuccess(Object t) {
                        submitResult.setValue(true);
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        submitResult.setValue(false);
                    }
                });
    }
}
