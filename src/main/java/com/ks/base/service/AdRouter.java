package com.ks.base.service;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syridor.inside.api.reward.RewardAdListener;
import com.syridor.inside.api.reward.RewardAdLoadListener;

/**
 * 广告服务路由工具类
 * 提供统一的广告服务调用入口
 * <p>
 * 封装了与广告服务的交互，简化跨模块调用
 */
public class AdRouter {

    /**
     * 显示激励视频广告
     *
     * @param activity 当前Activity
     * @param listener 广告监听器
     * @return true表示广告服务可用，false表示不可用
     */
    public static boolean showRewardVideo(FragmentActivity activity, RewardAdListener listener) {
        IAdService service = getAdService();
        if (service != null) {
            service.showRewardVideo(activity, listener);
            // True only means the service was found and the request was handed over. Whether an ad
            // shows is reported through the listener.
            return true;
        }
        return false;
    }

    /**
     * 显示首页插屏广告
     *
     * @param activity 当前Activity
     */
    public static void showInsertScreenAd(FragmentActivity activity) {
        IAdService service = getAdService();
        if (service != null) {
            // Without an ad service no insert-screen ad is shown and nothing is reported.
            service.showInsertScreenAd(activity);
        }
    }

    /**
     * 显示信息流广告
     *
     * @param activity     当前Activity
     * @param adContainer  广告容器视图
     * @param adPositionId 广告位ID
     * @return true表示广告服务可用，false表示不可用
     */
    public static boolean showFeedAd(FragmentActivity activity, ViewGroup adContainer, int adPositionId) {
        IAdService service = getAdService();
        if (service != null) {
            // As with showRewardVideo, true does not mean the ad appeared, only that the ad service
            // exists.
            service.showFeedAd(activity, adContainer, adPositionId);
            return true;
        }
        return false;
    }

    /**
     * 显示开屏广告
     *
     * @param activity    当前Activity
     * @param adContainer 广告容器视图
     * @param isHotStart  是否热启动
     * @return true表示广告服务可用，false表示不可用
     */
    public static boolean showOpenScreenAd(FragmentActivity activity, ViewGroup adContainer, boolean isHotStart) {
        IAdService service = getAdService();
        if (service != null) {
            service.showOpenScreenAd(activity, adContainer, isHotStart);
            return true;
        }
        return false;
    }

    /**
     * 清除热启动广告待展示标记
     */
    public static void clearHotLaunchPending() {
        IAdService service = getAdService();
        if (service != null) {
            service.clearHotLaunchPending();
        }
    }

    /**
     * 设置广告开关
     *
     * @param enabled 是否启用广告
     */
    public static void setAdsEnabled(boolean enabled) {
        IAdService service = getAdService();
        if (service != null) {
            service.setAdsEnabled(enabled);
        }
    }

    /**
     * 加载激励视频广告
     *
     * @param activity 当前Activity
     * @param listener 广告监听器
     */
    public static void loadRewardVideo(FragmentActivity activity, RewardAdLoadListener listener) {
        IAdService service = getAdService();
        if (service != null) {
            // Unlike showRewardVideo this returns nothing. When the service is missing, the caller
            // cannot detect it and the listener is never called.
            service.loadRewardVideo(activity, listener);
        }
    }

    /**
     * 检查广告功能是否已初始化
     *
     * @return true表示广告功能可用，false表示不可用
     */
    public static boolean isAdInitialized() {
        IAdService service = getAdService();
        // A missing service reads as not initialized.
        return service != null && service.isAdInitialized();
    }

    /**
     * 检查指定类型广告是否已准备好
     *
     * @param adType 广告类型
     * @return 广告是否准备好
     */
    public static boolean isAdReady(int adType) {
        IAdService service = getAdService();
        // adType is passed through unchecked, and a missing service reads as not ready.
        return service != null && service.isAdReady(adType);
    }

    /**
     * 获取广告服务实例
     *
     * @return 广告服务实例
     */
    private static IAdService getAdService() {
        // Resolved through ARouter on each call. Null means nothing registered "/ad/service".
        return (IAdService) ARouter.getInstance()
                .build("/ad/service")
                .navigation();
    }
}
