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
     * 显示激励视频广告
     *
     * @param activity 当前Activity
     * @param listener 激励视频广告监听器
     */
    void showRewardVideo(FragmentActivity activity, RewardAdListener listener);

    /**
     * 显示首页插屏广告
     *
     * @param activity 当前Activity
     */
    void showInsertScreenAd(FragmentActivity activity);

    /**
     * 显示信息流广告
     * 在指定容器中展示信息流广告
     *
     * @param activity     当前Activity
     * @param adContainer  广告容器视图
     * @param adPositionId 广告位ID
     */
    void showFeedAd(FragmentActivity activity, ViewGroup adContainer, int adPositionId);

    /**
     * 显示开屏广告
     *
     * @param activity    当前Activity
     * @param adContainer 广告容器视图
     * @param isHotStart  是否热启动
     */
    void showOpenScreenAd(FragmentActivity activity, ViewGroup adContainer, boolean isHotStart);

    /**
     * 清除热启动广告待展示标记
     */
    void clearHotLaunchPending();

    /**
     * 设置广告开关
     *
     * @param enabled true表示启用广告功能，false表示禁用
     */
    void setAdsEnabled(boolean enabled);

    /**
     * 加载激励视频广告
     *
     * @param activity 当前Activity
     * @param listener 激励视频广告监听器
     */
    void loadRewardVideo(FragmentActivity activity, RewardAdLoadListener listener);

    /**
     * 检查指定类型广告是否已准备好
     *
     * @param adType 广告类型
     * @return 广告是否准备好
     */
    boolean isAdReady(int adType);
}
