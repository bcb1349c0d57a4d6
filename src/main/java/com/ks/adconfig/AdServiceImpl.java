package com.ks.adconfig;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ks.base.service.IAdService;
import com.syridor.inside.api.reward.RewardAdListener;
import com.syridor.inside.api.reward.RewardAdLoadListener;

/**
 * 广告服务实现类
 * <p>
 * 通过 ARouter 以 {@code /ad/service} 路径注册。
 * </p>
 * <p>
 * 各广告控制器懒加载创建；展示时通过 {@link LifecycleEventObserver}
 * 绑定到宿主 Activity 的生命周期，在 {@code ON_DESTROY} 时释放并置空。
 * </p>
 *
 * @see IAdService 广告服务接口定义
 */
@Route(path = "/ad/service")
public class AdServiceImpl implements IAdService {

    /**
     * 此处为空实现。
     */
    @Override
    public void init(Context context) {
    }

    /** 由 {@link #showFeedAd} 使用的控制器 */
    private FeedAdController feedController;

    /** 由 {@link #showFeedAd} 注册、尚未收到 ON_DESTROY 的观察者数量 */
    private int feedObserverCount;

    /** 由 {@link #showOpenScreenAd} 使用的控制器 */
    private OpenScreenAdController openScreenController;

    /** 由 {@link #showInsertScreenAd} 使用的控制器 */
    private HomeInsertScreenManager insertScreenManager;

    /** 激励视频广告控制器 */
    private RewardAdController rewardController;

    /**
     * 宿主 Activity 销毁时，释放 {@link FeedAdController} 持有的资源。
     * 其它生命周期事件忽略。
     *
     * @param source 事件源（宿主 Activity）
     * @param event  Activity 生命周期事件
     */
    private void onFeedLifecycle(LifecycleOwner source, Lifecycle.Event event) {
        // Each observer takes back its own count, so the shared controller is released only
        // when no activity that showed a banner is still alive.
        if (event == Lifecycle.Event.ON_DESTROY) {
            feedObserverCount--;
            if (feedObserverCount == 0 && feedController != null) {
                feedController.release();
                feedController = null;
            }
        }
    }

    /**
     * 宿主 Activity 销毁时，释放 {@link OpenScreenAdController} 持有的资源。
     *
     * @param source 事件源（宿主 Activity）
     * @param event  Activity 生命周期事件
     */
    private void onOpenScreenLifecycle(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY && openScreenController != null) {
            openScreenController.release();
            openScreenController = null;
        }
    }

    /**
     * 宿主 Activity 销毁时，调用 {@link HomeInsertScreenManager#cancelInsertAd()} 并置空。
     *
     * @param source 事件源（宿主 Activity）
     * @param event  Activity 生命周期事件
     */
    private void onInsertScreenLifecycle(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY && insertScreenManager != null) {
            // This controller is cancelled rather than released. The field is nulled either way,
            // so the next showInsertScreenAd builds a new one.
            insertScreenManager.cancelInsertAd();
            insertScreenManager = null;
        }
    }

    /**
     * 宿主 Activity 销毁时，释放 {@link RewardAdController} 持有的资源。
     *
     * @param source 事件源（宿主 Activity）
     * @param event  Activity 生命周期事件
     */
    private void onRewardLifecycle(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY && rewardController != null) {
            rewardController.release();
            rewardController = null;
        }
    }

    /**
     * 判断激励视频广告是否可展示
     * <p>
     * 懒加载初始化 {@link RewardAdController}，由 {@link RewardAdController#canShowReward(int)} 判断。
     * </p>
     *
     * @param index 广告位索引
     * @return {@link RewardAdController#canShowReward(int)} 的结果
     */
    @Override
    public boolean isAdReady(int index) {
        if (rewardController == null) {
            rewardController = new RewardAdController();
        }
        // isAdReady, loadRewardVideo and showRewardVideo share one reward controller. Whichever
        // runs first creates it, and after an ON_DESTROY nulls it the next call builds a fresh
        // one.
        return rewardController.canShowReward(index);
    }

    /**
     * 加载广告配置，成功后初始化广告 SDK
     * <p>
     * {@code enabled} 为 true 时调用 {@link AdConfigManager#initIfNeeded(AdConfigManager.InitCallback)}，
     * 否则调用 {@link AdConfigManager#fetchConfig(AdConfigManager.InitCallback)}；
     * 两者的成功回调中都执行 {@link AdSdkInitializer#initAdSdk()}。
     * </p>
     *
     * @param enabled 选择配置加载方式
     */
    @Override
    public void setAdsEnabled(boolean enabled) {
        // Both branches call initAdSdk on success, so the flag only chooses which config call
        // runs. The failure callbacks are empty: the SDK stays uninitialized and nothing retries.
        if (enabled) {
            AdConfigManager.getInstance().initIfNeeded(new AdConfigManager.InitCallback() {
                @Override
                public void onSuccess() {
                    AdSdkInitializer.initAdSdk();
                }

                @Override
                public void onFailure() {
                }
            });
        } else {
            AdConfigManager.getInstance().fetchConfig(new AdConfigManager.InitCallback() {
                @Override
                public void onSuccess() {
                    AdSdkInitializer.initAdSdk();
                }

                @Override
                public void onFailure() {
                }
            });
        }
    }

    /**
     * 展示广告（{@link FeedAdController}）
     * <p>
     * {@link FeedAdController#feedSelected} 为 true 时直接返回；否则懒加载创建 {@link FeedAdController}，
     * 调用其 {@link FeedAdController#showFeed} 展示，并绑定到宿主 Activity 的生命周期。
     * </p>
     *
     * @param activity  宿主 Activity
     * @param container 广告视图容器
     * @param index     广告位索引
     */
    @Override
    public void showFeedAd(FragmentActivity activity, ViewGroup container, int index) {
        // When the static flag is set, this returns before any controller is created or any
        // observer is added.
        if (FeedAdController.feedSelected) {
            return;
        }
        if (feedController == null) {
            feedController = new FeedAdController();
        }
        feedController.showFeed(activity, container, index);
        // Each call adds another observer to the activity, even when the controller already
        // existed, and counts it. On ON_DESTROY every one of them runs and takes its count back;
        // the controller is released and nulled once the count reaches zero.
        feedObserverCount++;
        activity.getLifecycle().addObserver((LifecycleEventObserver) (source, event) ->
                onFeedLifecycle(source, event));
    }

    /**
     * 展示广告（{@link OpenScreenAdController}）
     * <p>
     * 懒加载创建 {@link OpenScreenAdController}，调用其 {@link OpenScreenAdController#tryShowAd}
     * 展示，并绑定到宿主 Activity 的生命周期。
     * </p>
     *
     * @param activity    宿主 Activity
     * @param container   广告容器
     * @param isHotStart  是否热启动，首次创建控制器时传入其构造函数
     */
    @Override
    public void showOpenScreenAd(FragmentActivity activity, ViewGroup container, boolean isHotStart) {
        if (openScreenController == null) {
            // isHotStart only reaches the constructor, so while a controller exists later calls
            // ignore the argument.
            openScreenController = new OpenScreenAdController(isHotStart);
        }
        openScreenController.tryShowAd(activity, container);
        activity.getLifecycle().addObserver((LifecycleEventObserver) (source, event) ->
                onOpenScreenLifecycle(source, event));
    }

    /**
     * 展示广告（{@link HomeInsertScreenManager}）
     * <p>
     * 懒加载创建 {@link HomeInsertScreenManager}，调用其 {@link HomeInsertScreenManager#requestShow}，
     * 并绑定到宿主 Activity 的生命周期。
     * </p>
     *
     * @param activity 宿主 Activity
     */
    @Override
    public void showInsertScreenAd(FragmentActivity activity) {
        if (insertScreenManager == null) {
            insertScreenManager = new HomeInsertScreenManager();
        }
        insertScreenManager.requestShow(activity);
        activity.getLifecycle().addObserver((LifecycleEventObserver) (source, event) ->
                onInsertScreenLifecycle(source, event));
    }

    /**
     * 检查云控配置
     *
     * @return 云控配置为空或其 {@link AdsCloudConfig#openScreen} 为空时返回 {@code true}，否则返回 {@code false}
     */
    @Override
    public boolean isAdInitialized() {
        AdsCloudConfig cfg = AdConfigManager.getInstance().getCloudConfig();
        // A missing config also gives true, so this returns true before any config has loaded.
        return cfg == null || cfg.openScreen == null;
    }

    /**
     * 加载激励视频广告
     * <p>
     * 懒加载创建 {@link RewardAdController}，调用其 {@link RewardAdController#loadReward}，
     * 并绑定到宿主 Activity 的生命周期。
     * </p>
     *
     * @param activity 宿主 Activity
     * @param listener 激励视频回调
     */
    @Override
    public void loadRewardVideo(FragmentActivity activity, RewardAdLoadListener listener) {
        if (rewardController == null) {
            rewardController = new RewardAdController();
        }
        rewardController.loadReward(activity, listener);
        activity.getLifecycle().addObserver((LifecycleEventObserver) (source, event) ->
                onRewardLifecycle(source, event));
    }

    /**
     * 展示激励视频广告
     * <p>
     * 懒加载创建 {@link RewardAdController}，调用其 {@link RewardAdController#showReward}；
     * 不绑定生命周期。
     * </p>
     *
     * @param activity 宿主 Activity
     * @param listener 激励视频回调
     */
    @Override
    public void showRewardVideo(FragmentActivity activity, RewardAdListener listener) {
        if (rewardController == null) {
            rewardController = new RewardAdController();
        }
        // No observer is added here, so the shared reward controller is released only if
        // loadRewardVideo registered one for some activity.
        rewardController.showReward(activity, listener);
    }

    /**
     * 清除热启动广告待展示标记
     * <p>
     * 代理到 {@link HotLaunchHelper#clearHotLaunchPending()}。
     * </p>
     */
    @Override
    public void clearHotLaunchPending() {
        // Only the pending flag is cleared; hotLaunchFlag and the recorded times stay as they are.
        HotLaunchHelper.getInstance().clearHotLaunchPending();
    }
}
