package com.ks.base.service;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.ks.base.router.RouteRequest;

import java.util.List;

/**
 * 应用基础服务接口
 * 提供应用通用功能的统一入口，通过ARouter暴露
 */
public interface IAppService extends IProvider {

    /**
     * 显示隐私政策弹窗
     *
     * @param activity 用于显示弹窗的Activity
     */
    void showPrivacyDialog(Activity activity);

    /**
     * 获取隐私政策链接
     *
     * @return 隐私政策链接URL
     */
    String getPrivacyUrl();

    /**
     * 获取当前应用版本名称
     *
     * @return 应用版本名称
     */
    String getAppVersion();

    /**
     * 获取当前应用版本号
     *
     * @return 应用版本号
     */
    int getVersionCode();

    /**
     * 获取应用渠道信息
     *
     * @return 应用渠道标识
     */
    String getPackageChannel();

    /**
     * 获取应用名称
     *
     * @return 应用名称
     */
    String getAppName();

    /**
     * 检查是否首次启动应用
     *
     * @return true表示首次启动，false表示非首次启动
     */
    boolean isFirstLaunch();

    /**
     * 获取热搜关键词列表
     *
     * @return 热搜关键词列表
     */
    List<String> getHotWords();

    /**
     * Reports whether night mode is in effect. The interface leaves it to the implementing module
     * to decide which setting controls this.
     */
    boolean isNightMode();

    /**
     * 检查是否为调试模式
     *
     * @return 是否为调试模式
     */
    boolean isDebugMode();

    /**
     * 获取分类ID列表
     *
     * @return 分类ID列表
     */
    List<Integer> getCategoryIds();

    /**
     * 获取应用User-Agent信息
     *
     * @return 应用User-Agent字符串
     */
    String getUserAgent();

    /**
     * 注册路由回调
     *
     * @param routerRequest 路由请求对象
     */
    void registerRouterCallback(RouteRequest routerRequest);

    /**
     * 初始化统计分析
     *
     * @param context 上下文
     */
    void initAnalytics(Context context);

    /**
     * 上报事件
     *
     * @param context 上下文
     * @param eventId 事件ID
     * @param message 事件详细信息
     */
    void reportEvent(Context context, String eventId, String message);

    /**
     * 检查网络连接是否可用
     *
     * @return true表示网络可用，false表示网络不可用
     */
    boolean isNetworkAvailable();

    /**
     * 检查是否通过应用商店安装
     *
     * @return true表示通过应用商店安装，false表示其他方式安装
     */
    boolean isInstalledFromStore();

    /**
     * 检查当前设备是否为平板设备
     *
     * @return true表示平板设备，false表示手机设备
     */
    boolean isTablet();

    /**
     * 检查功能模块是否启用
     *
     * @param featureId 功能模块标识
     * @return true表示功能启用，false表示功能禁用
     */
    boolean isFeatureEnabled(int featureId);

    /**
     * This is a separate query from isPolicyAccepted, so callers should not treat one as the
     * negation of the other.
     */
    boolean needsPolicyDialog();

    /**
     * 检查隐私政策是否已接受
     *
     * @return true表示隐私政策已接受
     */
    boolean isPolicyAccepted();

    /**
     * 获取设备ID
     *
     * @return 设备ID
     */
    String getDeviceId();

    /**
     * 清理应用缓存
     */
    void clearAppCache();
}
