/*
 * Exposes the custom-task feature as a routed service. pollMakingOrder asks the server once
 * whether an order is in progress. If the reply carries an order number, it hands that number to
 * the shared CustomTaskPoller singleton along with the server-given wait, interval and check
 * limit, and release stops that poller. The other overrides hand out the task list fragment and
 * open the custom dialog, and init does nothing.
 */
package com.ks.videoedit;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ks.base.http.ApiSubscriber;
import com.ks.base.http.HttpManager;
import com.ks.base.service.ICustomService;
import com.ks.videoedit.entity.CustomeVideoTemplateTaskResultEntity;
import com.ks.videoedit.ui.CustomDialogFragment;
import com.ks.videoedit.ui.CustomTaskFragment;
import com.syridor.common.VideoLogger;
import com.syridor.common.http.RxSchedulers;

import exception.ApiException;

/**
 * 自定义任务服务
 */
@Route(path = "/customFace/service")
public class CustomFaceService implements ICustomService{
    @Override
    public void pollMakingOrder() {
        // The request is made once per call. Results arrive through ApiSubscriber, with onSuccess
        // taking the entity and onFailure taking an ApiException.
        HttpManager.getInstance().createApi(VideoEditApi.class)
                .getMakingOrder()
                .compose(RxSchedulers.applySchedulers())
                .compose(RxSchedulers.applyResult())
                .subscribe(new ApiSubscriber<CustomeVideoTemplateTaskResultEntity>() {
                    @Override
                    public void onSuccess(CustomeVideoTemplateTaskResultEntity entity) {
                        // A null entity or an empty orderNo means nothing is in progress, so no
                        // polling starts.
                        if(entity != null && !TextUtils.isEmpty(entity.orderNo)){//有历史订单
                            VideoLogger.logObject("自定义：-启-动-查-询-当-前-有-订-单-开-始-轮-询-");
                            // The server decides the first wait, the gap between checks and the
                            // maximum number of checks, and they are passed on unchanged.
                            CustomTaskPoller.getInstance().startPolling(entity.orderNo, entity.waitSearchTime, entity.searchInterval, entity.maxSearchTimes);
                        }else{//当前没有订单 暂时不处理
                            VideoLogger.logObject("自定义：-启-动-查-询-当-前-无-订-单-");
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        // A failed lookup is only logged, with no retry, so polling starts only if
                        // pollMakingOrder is called again.
                        VideoLogger.logObject("自定义：-启-动-查询-是-否-有-订-单-接-口-失-败-");
                    }
                });
    }

    @Override
    public void release() {
        // Stops whatever polling pollMakingOrder() started.
        if(CustomTaskPoller.getInstance() != null){
            CustomTaskPoller.getInstance().stopPolling();
        }
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public Fragment getCustomFragment() {
        // A new fragment is created on every call, so each caller gets its own instance.
        return new CustomTaskFragment();
    }

    @Override
    public void openCustomPage(FragmentActivity context) {
        CustomDialogFragment.show4(context);
    }
}
