/*
 * Runs one server-side making task and reports it to the UI through LiveData on the main thread.
 * startMaking stores the submitted order and starts two RxJava interval timers: one estimates
 * progress once a second, the other polls the order status through queryMakingStatus. A final
 * status, a used-up poll budget or onCleared all end in disposeTimers, which stops both timers and
 * resets the counters and alert flag they share. queryMakingStatus needs startMaking to have
 * stored an order with an order number, or it only posts code 3.
 */
package com.ks.galberio.viewmodel;

import android.text.TextUtils;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ks.base.http.ApiSubscriber;
import com.ks.base.http.BaseResponse;
import com.ks.base.http.HttpManager;
import com.ks.base.utils.ToastUtils;
import com.ks.galberio.GalbeRioApi;
import com.ks.galberio.R;
import com.ks.galberio.entity.DakaCamTemplateEntity;
import com.ks.galberio.entity.SubmitGalbeRioTaskResult;
import com.syridor.common.ResUtil;
import com.syridor.common.VideoLogger;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.http.HttpRequestManager;
import com.syridor.common.http.RxSchedulers;

import app.cache.CacheUtil;

import exception.ApiException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class GalbeRioMakingViewModel extends ViewModel {

    /**
     * Carries (code, text) pairs: 1 while the order is in progress, 2 on success, 3 for a failed
     * task or missing order, 4 when polling runs out or a shown query fails, and 5 for the
     * slow-task alert.
     */
    public MutableLiveData<Pair<Integer, String>> messageData = new MutableLiveData<>();
    public MutableLiveData<SubmitGalbeRioTaskResult> successResult = new MutableLiveData<>();
    /**
     * Posts true only after the server accepts a cancel, and false when there is no order or the
     * cancel request fails.
     */
    public MutableLiveData<Boolean> cancelResult = new MutableLiveData<>();
    public MutableLiveData<Integer> progressData = new MutableLiveData<>();

    private Disposable progressDisposable;
    /**
     * Seconds counted by the progress timer; it is the numerator of the progress percentage and
     * drives the 90-tick alert.
     */
    private int pollCount;
    private Disposable searchDisposable;
    /**
     * Status polls fired so far, compared against result.maxSearchTimes.
     */
    private int searchCount;
    /**
     * The order whose orderNo every status query and cancel uses; only startMaking sets it.
     */
    private SubmitGalbeRioTaskResult submitResult;
    private DakaCamTemplateEntity templateEntity;
    private int progress;
    private boolean alertShown;
    private static final String MAKING_TAG = "MAKING_TAG";
    private int generation = 1;

    /**
     * Progress comes from elapsed time, not the server: after n ticks it is n * 100 / maxTime with
     * integer division. With maxTime 60, tick 30 gives 50 and tick 60 gives 100, which is
     * published as 98. A maxTime of 0 throws ArithmeticException on the first tick, and the error
     * handler then ends the timer.
     */
    private void startProgressTimer(final int maxTime) {
        progressDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    pollCount++;
                    progress = pollCount * 100 / maxTime;
                    VideoLogger.logObject("融脸：融脸进度" + progress);
                    // After 90 ticks the slow alert is posted. alertShown is cleared only when the
                    // timers are disposed, so the alert fires at most once per task.
                    if (pollCount > 90) {
                        VideoLogger.logObject("融脸：-融脸进-度已-超-过90秒");
                        if (!alertShown) {
                            Pair<Integer, String> response = new Pair<>(5, ResUtil.getStringRes(R.string.dakacam_make_fail3));
                            messageData.setValue(response);
                            alertShown = true;
                        }

                    }
                    if (progress >= 99) {
                        VideoLogger.logObject("融脸：融脸进-度大-于99等-待中2");
                        progressData.setValue(98);
                    } else {
                        progressData.setValue(progress);
                    }
                }, Throwable::printStackTrace);
    }

    /**
     * The first tick fires after waitSearchTime seconds and later ones every searchInterval
     * seconds. With maxSearchTimes 3, ticks 1 to 3 each send one query, and tick 4 posts code 4
     * and stops both timers without querying.
     */
    private void onSearchTick(final SubmitGalbeRioTaskResult result, Long aLong) throws Exception {

        searchCount++;
        if (searchCount > result.maxSearchTimes) {
            Pair<Integer, String> response = new Pair<>(4, ResUtil.getStringRes(R.string.dakacam_make_fail2));
            messageData.setValue(response);
            disposeTimers();
            return;
        }
        queryStatusOnce();
    }

    /**
     * This is the only place the counters and alertShown return to zero; startMaking disposes old
     * timers without resetting them, so a new task starts its counts from zero only if this ran
     * first.
     */
    private void disposeTimers() {
        if (searchDisposable != null) {
            searchDisposable.dispose();
            generation++;
            searchDisposable = null;
        }
        if (progressDisposable != null) {
            progressDisposable.dispose();
            progressDisposable = null;
            if (generation < 0) {
                generation++;
            }
        }
        searchCount = 0;
        pollCount = 0;
        alertShown = false;
    }

    /**
     * showFail decides whether a request failure posts code 4; polls pass false, so a failed poll
     * stays silent and the next tick queries again. A null or in-progress result posts code 1 and
     * leaves the timers running.
     */
    public void queryMakingStatus(final boolean showFail) {
        // 查询制作状态
        if (submitResult == null || TextUtils.isEmpty(submitResult.orderNo)) {
            Pair<Integer, String> response = new Pair<>(3, ResUtil.getStringRes(R.string.dakacam_make_fail1));
            messageData.setValue(response);
            return;
        }
        final ApiSubscriber<SubmitGalbeRioTaskResult> apiSubscriber = new ApiSubscriber<SubmitGalbeRioTaskResult>() {
            @Override
            public void onSuccess(SubmitGalbeRioTaskResult data) {
                if (data == null) {
                    //制作中
                    Pair<Integer, String> response = new Pair<>(1, ResUtil.getStringRes(R.string.dakacam_is_making));
                    messageData.setValue(response);
                    return;
                }
                if (data.isMaking()) {
                    //制作中
                    VideoLogger.logObject("融脸查询：-还-在-制-作-中");
                    Pair<Integer, String> response = new Pair<>(1, ResUtil.getStringRes(R.string.dakacam_is_making));
                    messageData.setValue(response);
                    return;
                } else if (data.isSuccess()) {
                    // Stores false under user_first_make_video in the default cache once any task
                    // succeeds.
                    CacheUtil.putBooleanToDefault("user_first_make_video", false);
                    Pair<Integer, String> response = new Pair<>(2, ResUtil.getStringRes(R.string.dakacam_make_success));
                    messageData.setValue(response);
                    successResult.setValue(data);
                    VideoLogger.logObject("融-脸-查-询-：-制-作-成-功-");
                } else {
                    VideoLogger.logObject("-融-脸-查-询-：-制-作-失-败-");
                    // The text is the server-supplied msg rather than a string resource.
                    Pair<Integer, String> response = new Pair<>(3, data.msg);
                    messageData.setValue(response);
                }
                // Reached only for success and failure statuses, because both in-progress branches
                // return early.
                disposeTimers();
            }

            @Override
            public void onFailure(ApiException e) {
                VideoLogger.logObject("融-脸-查-询-：-查-询-失-败-");
                if (showFail) {
                    Pair<Integer, String> response = new Pair<>(4, ResUtil.getStringRes(R.string.dakacam_making_fail));
                    messageData.setValue(response);
                }
            }
        };
        HttpManager.getInstance().createApi(GalbeRioApi.class)
                .queryTaskResult(submitResult.orderNo)
                .compose(RxSchedulers.handleResponse())
                .compose(RxSchedulers.applySchedulers())
                .subscribe(apiSubscriber);

        // Tagging the subscriber lets onCleared cancel a query that is still in flight.
        HttpRequestManager.getInstance().addRequest(MAKING_TAG, apiSubscriber);
    }

    /**
     * A null result posts code 3 and starts nothing. Otherwise the poller's delay, interval and
     * budget come from waitSearchTime, searchInterval and maxSearchTimes, and waitTime becomes the
     * progress timer's full-scale value.
     */
    public void startMaking(SubmitGalbeRioTaskResult result, DakaCamTemplateEntity data) {
        if (result == null) {
            Pair<Integer, String> response = new Pair<>(3, ResUtil.getStringRes(R.string.dakacam_make_fail1));
            messageData.setValue(response);
            return;
        }
        // Disposing the old search and progress timers keeps a repeated startMaking from running
        // two pollers or two progress timers at once.
        if (searchDisposable != null) {
            searchDisposable.dispose();
            searchDisposable = null;
        }
        if (progressDisposable != null) {
            progressDisposable.dispose();
            progressDisposable = null;
        }
        submitResult = result;
        templateEntity = data;
        searchDisposable = Observable.interval(result.waitSearchTime, result.searchInterval, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> onSearchTick(result, aLong), Throwable::printStackTrace);
        startProgressTimer(result.waitTime);
    }

    /**
     * A reply that is not a success only shows a toast and posts nothing to cancelResult; false is
     * posted only when the request itself fails. The timers are left running here.
     */
    public void cancelMaking() {
        if (submitResult == null) {
            cancelResult.setValue(false);
            return;
        }
        HttpManager.getInstance().createApi(GalbeRioApi.class)
                .cancelTask(submitResult.orderNo)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(new ApiSubscriber<BaseResponse<Object>>() {
                    @Override
                    public void onSuccess(BaseResponse<Object> data) {
                        if (data.isSuccess()) {
                            ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), R.string.dakacam_cancel_make_success);
                            VideoLogger.logObject("融脸：-取消-成功");
                            cancelResult.setValue(true);
                        } else {
                            ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), R.string.dakacam_cancel_make_fail);

                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        VideoLogger.logObject("融脸：-取消-失败-");
                        ToastUtils.showShortToastRes(ApplicationHolder.getApplication(), R.string.dakacam_cancel_make_fail);
                        cancelResult.setValue(false);
                    }
                });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // The cancel request is not tagged with MAKING_TAG, so only status queries are cancelled
        // here.
        disposeTimers();
        HttpRequestManager.getInstance().cancelRequest(MAKING_TAG);
        templateEntity = null;
    }

    /**
     * Polling entry point; passing false keeps failed polls silent.
     */
    private void queryStatusOnce() {
        queryMakingStatus(false);

    }
}
