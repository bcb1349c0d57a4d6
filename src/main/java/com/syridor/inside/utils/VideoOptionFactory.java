/*
 * Factory methods that build a fresh TTVideoOption for the ad SDK on each call. The default method
 * and createVideoOption share the same GDT and Baidu settings, with three differences:
 * createVideoOption takes auto-play mute and detail-page enabling from the caller, uses auto-play
 * policy 1 instead of 0, and sets no feed express type. The splash method sets only splash preload
 * on GDT and attaches no Baidu option. All three leave video unmuted with Admob volume at 1.0.
 */
package com.syridor.inside.utils;

import com.bytedance.msdk.api.BaiduExtraOptions;
import com.bytedance.msdk.api.GDTExtraOption;
import com.bytedance.msdk.api.TTVideoOption;

public class VideoOptionFactory {
    /**
     * Fixed settings: GDT auto-play is muted but the detail page is not, and the detail page is
     * enabled.
     */
    public static TTVideoOption createDefaultVideoOption(){
        // 广点通相关配置，详细信息请查看GDTExtraOption类
        GDTExtraOption gdtExtraOption = new GDTExtraOption.Builder()
                // 自动播放时是否静音，true是静音播放，false是非静音播放
                .setGDTAutoPlayMuted(true)
                // 用于设置视频广告的详情页是否静音，true是静音播放，false是非静音播放
                .setGDTDetailPageMuted(false)
                // 是否启用视频广告详情页
                .setGDTEnableDetailPage(true)
                .setGDTEnableUserControl(false)
                // 视频广告的最大时长，0表示不限制
                .setGDTMaxVideoDuration(0)
                // 视频广告的最小时长，0表示不限制
                .setGDTMinVideoDuration(0)
                // 搭配feed信息流，用来配置广点通是模板渲染还是native自渲染，2是模板渲染
                .setFeedExpressType(2)
                // 广点通针对feed信息流使用，用来指定GDT的视频播放策略
                .setAutoPlayPolicy(0)
                // 下载APP前是否需要弹窗确认
                .setDownAPPConfirmPolicy(0)
                // 配置广点通使用的浏览器类型
                .setBrowserType(0)
                .build();
        // This Baidu block is duplicated in createVideoOption; changing one copy does not change
        // the other.
        BaiduExtraOptions baiduExtraOptions = new BaiduExtraOptions.Builder()
                .setGDTExtraOption(2)
                // 仅在WIFI环境下缓存视频
                .setCacheVideoOnlyWifi(true)
                .build();
        return new TTVideoOption.Builder()
                // 是否静音
                .setMuted(false)
                // 设置Admob视频音量
                .setAdmobAppVolume(1.0f)
                // 穿山甲SDK没有的特定媒体的配置，比如：设置广点通视频广告的属性
                .setGDTExtraOption(gdtExtraOption)
                .setBaiduExtraOption(baiduExtraOptions)
                .build();
    }

    /**
     * 开屏视频
     */
    public static TTVideoOption createSplashVideoOption(){
        // Only splash preload is set; every other GDT setting keeps the builder's default.
        GDTExtraOption gdtExtraOption = new GDTExtraOption.Builder()
                // 开屏预加载模式
                .setSplashPreLoad(true)
                .build();
        // Unlike the other two methods, no Baidu option is attached here.
        return new TTVideoOption.Builder()
                // 是否静音
                .setMuted(false)
                // 设置Admob视频音量
                .setAdmobAppVolume(1.0f)
                // 穿山甲SDK没有的特定媒体的配置，比如：设置广点通视频广告的属性
                .setGDTExtraOption(gdtExtraOption)
                .build();
    }

    /**
     * 创建穿山甲视频设置
     */
    public static TTVideoOption createVideoOption(boolean gdtAutoPlayMuted, boolean gdtEnableDetailPage) {
        // 广点通相关配置，详细信息请查看GDTExtraOption类
        GDTExtraOption gdtExtraOption = new GDTExtraOption.Builder()
                // 自动播放时是否静音，true是静音播放，false是非静音播放
                .setGDTAutoPlayMuted(gdtAutoPlayMuted)
                // 用于设置视频广告的详情页是否静音，true是静音播放，false是非静音播放
                .setGDTDetailPageMuted(false)
                // 是否启用视频广告详情页
                .setGDTEnableDetailPage(gdtEnableDetailPage)
                .setGDTEnableUserControl(false)
                // 视频广告的最大时长，0表示不限制
                .setGDTMaxVideoDuration(0)
                // 视频广告的最小时长，0表示不限制
                .setGDTMinVideoDuration(0)
                // 广点通针对feed信息流使用，用来指定GDT的视频播放策略
                .setAutoPlayPolicy(1)
                // 下载APP前是否需要弹窗确认
                .setDownAPPConfirmPolicy(0)
                // 配置广点通使用的浏览器类型
                .setBrowserType(0)
                .build();
        // Same Baidu settings as createDefaultVideoOption.
        BaiduExtraOptions baiduExtraOptions = new BaiduExtraOptions.Builder()
                .setGDTExtraOption(2)
                // 仅在WIFI环境下缓存视频
                .setCacheVideoOnlyWifi(true)
                .build();
        // Apart from the GDT option built above, this matches createDefaultVideoOption's result.
        return new TTVideoOption.Builder()
                // 是否静音
                .setMuted(false)
                // 设置Admob视频音量
                .setAdmobAppVolume(1.0f)
                // 穿山甲SDK没有的特定媒体的配置，比如：设置广点通视频广告的属性
                .setGDTExtraOption(gdtExtraOption)
                .setBaiduExtraOption(baiduExtraOptions)
                .build();
    }
}
