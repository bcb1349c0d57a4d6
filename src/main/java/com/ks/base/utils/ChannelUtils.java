/*
 * Works out the install channel string of the running app by asking several APK channel readers in
 * a fixed order, then falling back to the AnalyticsConfig value or the manifest's UMENG_CHANNEL
 * metadata entry. getChannel is the full chain. isCutoutChannel uses a shorter chain of its own,
 * and the OPPO and Huawei checks match substrings in getChannel's result. Every lookup goes
 * through ApplicationHolder's application, so that must be set before any call.
 */
package com.ks.base.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.bytedance.hume.readapk.HumeSDK;
import com.kwai.monitor.payload.TurboHelper;
import com.tencent.vasdolly.helper.ChannelReaderUtil;
import com.umeng.analytics.AnalyticsConfig;
import com.syridor.common.ApplicationHolder;

/**
 * 渠道工具类
 *
 */
public class ChannelUtils {

    /**
     * Each reader is tried in turn and the first non-empty answer wins, so an APK carrying several
     * channel marks reports the HumeSDK one. The result can still be null or empty when the final
     * fallback finds nothing.
     */
    public static String getChannel() {
        String channel = HumeSDK.getChannel(ApplicationHolder.getApplication());

        if (!TextUtils.isEmpty(channel)) {//先使用头条渠道
            return channel;
        }
        channel = ChannelReaderUtil.getChannel(ApplicationHolder.getApplication());
        if (!TextUtils.isEmpty(channel)) {//再使用VasDolly渠道
            return channel;
        } else {//最后使用快手的渠道
            channel = TurboHelper.getChannel(ApplicationHolder.getApplication());
            if (!TextUtils.isEmpty(channel)) {
                return channel;
            }
        }
        //友盟渠道作为默认渠道
        return getUmengChannel();
    }

    /**
     * When the manifest has a metadata bundle, its UMENG_CHANNEL entry replaces the
     * AnalyticsConfig value, even if that entry is absent and getString gives null.
     */
    private static String getUmengChannel() {
        String channel = AnalyticsConfig.getChannel((ApplicationHolder.getApplication()));
        try {
            ApplicationInfo appinfo = ApplicationHolder.getApplication().getPackageManager()
                .getApplicationInfo(ApplicationHolder.getApplication().getPackageName(), PackageManager.GET_META_DATA);
            if (appinfo != null && appinfo.metaData != null) {
                channel = appinfo.metaData.getString("UMENG_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            //忽略
        }
        return channel;
    }

    /**
     * Privacy gate for device identifiers in request parameters: true means the channel is
     * restricted, so the IMEI is read only for the config request and cached, and the MAC is not sent.
     */
    public static boolean isRestrictedChannel() {
        return true;
    }

    /**
     * 是否是刘海屏CUTOUT渠道
     *
     * @return
     */
    public static boolean isCutoutChannel() {
        // Skips ChannelReaderUtil and TurboHelper, so it can disagree with getChannel. The
        // "guanfang" default keeps contains() off a null value and does not contain "cutout_".
        String channel = HumeSDK.getChannel(ApplicationHolder.getApplication());

        if (TextUtils.isEmpty(channel)) {//再使用友盟渠道
            channel = getUmengChannel();
        }
        if (TextUtils.isEmpty(channel)) {//默认官方渠道
            channel = "guanfang";
        }
        return (channel.contains("cutout_"));
    }

    /**
     * 是否是OPPO刘海屏渠道
     * @return
     */
    public static boolean isOppoCutoutChannel() {
        String channel = getChannel();
        return channel != null && channel.contains("cutout_oppo");
    }

    /**
     * 是否是华为刘海屏渠道
     * @return
     */
    public static boolean isHuaweiCutoutChannel() {
        String channel = getChannel();
        return channel != null && channel.contains("cutout_huawei");
    }

}
