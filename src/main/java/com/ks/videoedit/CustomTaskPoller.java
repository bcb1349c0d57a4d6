/*
 * Singleton that polls the server for the result of one video-making order on a fixed timer.
 * startPolling replaces any running timer and resets the count; each tick runs pollOnce, which
 * either stops at the limit or calls queryTask, and the answer decides whether polling goes on.
 * Every answer that is not a cancel is posted on the event bus; failure and success also stop
 * polling and show the result in the last activity.
 */
package com.ks.videoedit;

import android.app.Activity;
import android.text.TextUtils;

import app.cache.CacheUtil;
import com.ks.base.application.BaseApplication;
import com.ks.base.http.ApiSubscriber;
import com.ks.base.http.HttpManager;
import com.ks.base.utils.FileUtils;
import com.ks.videoedit.entity.CustomTaskEntity;
import com.ks.videoedit.entity.DakaCamMakingResultEvent;
import com.ks.videoedit.view.ResultNotifyView;
import com.syridor.common.EventBusUtil;
import com.syridor.common.VideoLogger;
import com.syridor.common.http.RxSchedulers;
import exception.ApiException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class CustomTaskPoller {
	private static CustomTaskPoller instance;
	/**
	 * Non-null only while a timer runs; start and stop both dispose it first.
	 */
	private Disposable pollDisposable;
	// 结果轮询结束
	private boolean taskFinished;
	private CustomTaskEntity task;
	/**
	 * Ticks seen since the last start or stop.
	 */
	private int pollCount;


	private CustomTaskPoller() {
		FileUtils.prepareDir(VideoEditUtils.getEditDir());
	}

	/**
	 * With maxCount 3, ticks one to three each send a query and the fourth tick stops polling
	 * without one.
	 */
	private void pollOnce(int maxCount, String orderNo, Long number) throws Exception {
		pollCount++;

		if(pollCount > maxCount){
			//真的到达最大轮询了
			if (!taskFinished){
				// 结果轮询结束后依然没有得到结果
				VideoLogger.logObject("自定义：-轮-询结-束-后-依-然-没有-得-到-结-果");
			}
			stopPolling();
			return;
		}

		queryTask(orderNo);
	}


	public static CustomTaskPoller getInstance() {
		if (instance == null) {
			synchronized (CustomTaskPoller.class) {
				if (instance == null) {
					instance = new CustomTaskPoller();
				}
			}
		}
		return instance;
	}

	private void showResult(CustomTaskEntity entity) {
		Activity activity = BaseApplication.getInstance().getLastActivity();
		if (activity == null) {
			return;
		}
		ResultNotifyView resultDialog = new ResultNotifyView(activity);
		resultDialog.setData(entity);
	}


	public void queryTask(String orderNum) {

		if (TextUtils.isEmpty(orderNum)) {
			VideoLogger.logObject("自定义：-查-询订-单-号-为-空-");
			return;
		}

		HttpManager.getInstance().createApi(VideoEditApi.class).queryResult(orderNum)
				.compose(RxSchedulers.handleResult())
				.compose(RxSchedulers.applySchedulers())
				.subscribe(new ApiSubscriber<CustomTaskEntity>() {

					@Override
					public void onSuccess(CustomTaskEntity entity) {
						if (entity == null) {
							return;
						}
						VideoLogger.logObject("自定义：-查-询-订-单-制-作-中-" + entity.state);

						// A cancelled order stops polling with no event and no result view.
						if (entity.hasCancel()) {
							//被取消
							stopPolling();
							return;
						}

						EventBusUtil.postEvent(new DakaCamMakingResultEvent(entity));
						// Any other state, such as still making, only posts the event and lets the
						// timer keep querying.
						if (entity.isMakeFail() || entity.isSuccess()) {
							taskFinished = true;
							// stopPolling clears taskFinished and the count again, leaving the
							// poller ready for the next startPolling.
							stopPolling();
							showResult(entity);
							if (entity.isSuccess()) {
								//成功一次增加一次
								int count = CacheUtil.getIntFromDefault("success_complate_count_in_videofrom_2", 0);
								count++;
								VideoLogger.warn("将本地模板的制作数增加" + 1 + ",当前 " + count);
								CacheUtil.putIntToDefault("success_complate_count_in_videofrom_2", count);
							}
						}
					}

					@Override
					public void onFailure(ApiException e) {
						VideoLogger.logObject("自定义：-查-询-失-败-");
					}
				});

	}


	public void startPolling(String orderNum, int delay, int period, int maxCount) {

		if (pollDisposable != null) {
			pollDisposable.dispose();
			pollDisposable = null;
		}
		pollCount = 0;

		// The first tick fires after delay seconds and then every period seconds; ticks are
		// delivered on the main thread, where pollOnce and the counters run.
		pollDisposable = Observable.interval(delay, period, TimeUnit.SECONDS)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe((number) -> pollOnce(maxCount, orderNum, number), Throwable::printStackTrace);
	}

	public void stopPolling() {

		if (pollDisposable != null) {
			pollDisposable.dispose();
			pollDisposable = null;
		}
		taskFinished = false;
		pollCount = 0;

	}

	public void setTask(CustomTaskEntity task) {
		this.task = task;
	}

	public CustomTaskEntity getTask() {
		return task;
	}


}
