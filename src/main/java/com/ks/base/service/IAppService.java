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
     * 打开热启动广告页
     *
     * @param activity 用于打开广告页的Activity
     */
    void showHotAd(Activity activity);

    /**
     * 获取隐私政策链接
     *
     * @return 隐私政策链接URL
     */
    String getPrivacyUrl();

    /**
     * 获取视频模板demo
     *
     * @return 视频模板demo链接
     */
    String getDemoUrl();

    /**
     * 获取视频分辨率
     *
     * @return 分辨率
     */
    int getResolution();

    /**
     * 获取收银台链接
     *
     * @return 收银台链接
     */
    String getCashierUrl();

    /**
     * 获取用户协议链接
     *
     * @return 用户协议链接URL
     */
    String getAgreementUrl();

    /**
     * 是否展示相册入口
     *
     * @return true表示展示相册入口
     */
    boolean isShowAlbum();

    /**
     * 获取可上传的APP图标集合
     *
     * @return APP图标集合
     */
    List<String> getPlatformIcons();

    /**
     * 是否可跳过引导
     *
     * @return true表示可跳过引导
     */
    boolean isSkipGuide();

    /**
     * 检查是否为调试模式
     *
     * @return 是否为调试模式
     */
    boolean isDebugMode();

    /**
     * 获取安全策略(隐私协议显示规则等等)
     *
     * @return 安全策略列表
     */
    List<Integer> getSafeCheckArray();

    /**
     * 获取应用User-Agent信息
     *
     * @return 应用User-Agent字符串
     */
    String getUserAgent();

    /**
     * 按路由请求跳转
     *
     * @param routerRequest 路由请求对象
     */
    void route(RouteRequest routerRequest);

    /**
     * 打开启动页，重新冷启动
     *
     * @param context 上下文
     */
    void restartApp(Context context);

    /**
     * 打开网页
     *
     * @param context 上下文
     * @param title   标题
     * @param url     网页链接
     */
    void openWebPage(Context context, String title, String url);

    /**
     * 检查最近的Activity是否为首页
     *
     * @return true表示在首页
     */
    boolean isMainActivityOnTop();

    /**
     * 是否支持本地可素材化
     *
     * @return true表示支持
     */
    boolean isSupportLocal();

    /**
     * 是否强制登录
     *
     * @return true表示强制登录
     */
    boolean isForceLogin();

    /**
     * 是否需要强制认证
     *
     * @param videoFrom 制作来源
     * @return true表示需要认证
     */
    boolean requiresCertification(int videoFrom);

    /**
     * 检查实名认证是否已通过
     *
     * @return true表示已通过
     */
    boolean isCertPassed();

    /**
     * 是否使用新版收银台
     *
     * @return true表示新版收银台
     */
    boolean isNewCashier();

    /**
     * 获取联系微信
     *
     * @return 微信号
     */
    String getWechat();

    /**
     * 重新请求云控配置
     */
    void requestConfig();
}
