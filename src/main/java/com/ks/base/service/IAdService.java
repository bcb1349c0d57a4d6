package com.ks.base.service;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.syridor.inside.api.reward.RewardAdListener;
import com.syridor.inside.api.reward.RewardAdLoadListener;

/**
 * 广告服务接口
 * 提供广告相关功能的统一入口，通过ARouter暴露
 */
public interface IAdService extends IProvider {

    /**
     * 检查广告功能是否已初始化
     *
     * @return true表示广告功能可用，false表示不可用
     */
    boolean isAdInitialized();

    /**
     * 加载激励视频广告
     *
     * @param activity 当前Activity
     * @param listener 激励视频广告监听器
     */
    void loadRewardVideo(FragmentActivity activity, RewardAdListener listener);

    /**
     * 显示开屏广告
     *
     * @param activity 当前Activity
     */
    void showSplashAd(FragmentActivity activity);

    /**
     * 显示横幅广告
     * 在指定容器中展示横幅广告
     *
     * @param activity     当前Activity
     * @param adContainer  广告容器视图
     * @param adPositionId 广告位ID
     */
    void showBannerAd(FragmentActivity activity, ViewGroup adContainer, int adPositionId);

    /**
     * 显示自渲染广告
     *
     * @param activity    当前Activity
     * @param adContainer 广告容器视图
     */
    void showNativeAd(FragmentActivity activity, ViewGroup adContainer, boolean defaultAd);

    /**
     * 预加载广告
     */
    void preloadAds();

    /**
     * 设置广告开关
     *
     * @param enabled true表示启用广告功能，false表示禁用
     */
    void setAdsEnabled(boolean enabled);

    /**
     * 显示激励视频广告
     *
     * @param activity 当前Activity
     * @param listener 激励视频广告监听器
     */
    void showRewardVideo(FragmentActivity activity, RewardAdLoadListener listener);

    /**
     * 检查指定类型广告是否已准备好
     *
     * @param adType 广告类型
     * @return 广告是否准备好
     */
    boolean isAdReady(int adType);
}
