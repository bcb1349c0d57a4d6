/*
 * Builds Umeng analytics event ids by appending a suffix constant to a caller's key prefix, then
 * sends them through MobclickAgent. reportEvent is where every event is sent. The error helpers
 * build a map of code, message and optionally time, and send it under prefix + requestFailSuffix.
 * A non-empty map gets a dayInstalled entry unless the caller already supplied one.
 */
package com.syridor.inside.utils;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.msdk.api.AdError;
import com.umeng.analytics.MobclickAgent;
import com.syridor.inside.api.options.AdOptions;

import app.sysutil.InstallDateUtils;
import aderror.AdErrorCodes;

import java.util.HashMap;

public class UmengAdEventReporter {
    /**
     * Public, non-final statics: code that reassigns them changes every event id built afterwards.
     */
    public static String timeOverSuffix = "_time_over";
    public static String closeSuffix = "_close";
    public static String downloadStartSuffix = "_download_start";
    public static String showFailSuffix = "_show_fail";
    public static String showSuffix = "_show";
    public static String installSuccessSuffix = "_install_success";
    public static String downloadPauseSuffix = "_download_pause";
    public static String videoCompleteSuffix = "_video_complete";
    public static String dayInstalledKey = "dayInstalled";
    public static String skipSuffix = "_skip";
    public static String downloadFailSuffix = "_download_fail";
    public static String adClickSuffix = "_ad_click";
    public static String cachedSuccessSuffix = "_cached_success";
    public static String requestSuccessSuffix = "_request_success";
    public static String requestFailSuffix = "_request_fail";
    public static String rewardVerifySuffix = "_reward_verify";
    public static String videoErrorSuffix = "_video_error";
    public static String downloadSuccessSuffix = "_download_success";
    private static String tag = "AdUmengStaticUtil";
    public static String requestSuffix = "_request";
    public static String timeoutSuffix = "_timeout";

    /**
     * A null context or empty key drops the event entirely. Example: key "splash" with suffix
     * "_show" is sent as "splash_show"; an empty suffix leaves the key as is.
     */
    public static void reportEvent(Context context, String key, String suffix, HashMap<String, String> eventValue){
        if(context == null || TextUtils.isEmpty(key)){//必要条件
            return;
        }
        if(!TextUtils.isEmpty(suffix)){
            key = key + suffix;
        }
        AppLogger.debugTagToAlt(tag, key);
        // Events without attributes are sent bare, with no dayInstalled entry.
        if(eventValue == null || eventValue.size() == 0){
            MobclickAgent.onEvent(context, key);
            return;
        }
        // Writes into the caller's map, so the entry stays there after the call.
        if(!eventValue.containsKey(dayInstalledKey)){
            eventValue.put(dayInstalledKey, InstallDateUtils.daysSinceInstall(context) + "");
        }
        MobclickAgent.onEvent(context, key, eventValue);
        AppLogger.verbose(tag, eventValue);
    }

    /**
     * Example: time 1.5 becomes "1.5s", and the message reads "appid:A, slotId:S, code:C, "
     * followed by the text.
     */
    public static void reportTimedError(Context context, String appId, String slotId, String prefix, int code, String message, double time){
        // 广告出错统计时，将出错时间进行统计
        HashMap<String, String> param = new HashMap<>();
        param.put("code", code+"");
        param.put("message", "appid:" + appId + ", slotId:" + slotId +", code:"+code + ", "+ message);
        param.put("time", time + "s");
        reportEvent(context, prefix, UmengAdEventReporter.requestFailSuffix, param);
    }

    /**
     * With null options, slotId becomes "空" and prefix stays null, so reportEvent receives an
     * empty key and sends nothing.
     */
    public static void reportTimedErrorForOption(Context context, String appId, AdOptions options, int code, String message, double time){
        String slotId = "空";
        String prefix = null;
        if(options != null){
            slotId = options.slotId;
            prefix = options.umengKeyPrefix;
        }
        UmengAdEventReporter.reportTimedError(context, appId, slotId, prefix, code, message, time);
    }

    /**
     * Like reportTimedError but without time, and the message omits the code.
     */
    public static void reportError(Context context, String appId, String slotId, String prefix, int code, String message){
        HashMap<String, String> param = new HashMap<>();
        param.put("code", code + "");
        param.put("message", "appid:" + appId + ", slotId:" + slotId + ", " + message);
        UmengAdEventReporter.reportEvent(context, prefix, UmengAdEventReporter.requestFailSuffix,param);
    }

    /**
     * The code is taken from a non-null adError even if it has no message. The default message is
     * replaced only when adError.message is non-empty.
     */
    public static void reportAdError(Context context, String appId, String slotId, String prefix, AdError adError){
        int code = AdErrorCodes.DEFAULT_CODE;
        String message = AdErrorCodes.DEFAULT_MESSAGE;
        if(adError != null){
            code = adError.code;
            if(!TextUtils.isEmpty(adError.message)){
                message = adError.message;
            }
        }
        reportError(context, appId, slotId, prefix, code, message);
    }

    /**
     * A null map makes reportEvent send a bare event, so no dayInstalled entry is added.
     */
    public static void reportSimpleEvent(Context context, String keyPrefixInUmeng, String suffix) {
        reportEvent(context, keyPrefixInUmeng, suffix, null);
    }
}
