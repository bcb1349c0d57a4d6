/*
 * Builds analytics event names from BasePropEvent fields and sends them through MobclickAgent,
 * using the application from ApplicationHolder, and also sets up the Umeng SDK. preInitUmeng runs
 * only UMConfigure.preInit, while initUmeng runs UMConfigure.init and then sets logging,
 * encryption and page-collection mode. Both read the app key the same way. The two report methods
 * share the same name-building steps and differ only in whether a parameter map can be sent.
 */
package app.stats;

import android.annotation.SuppressLint;
import android.app.Application;
import android.text.TextUtils;

import com.ks.base.utils.PackageUtils;

import com.ks.base.R;
import com.ks.base.statistics.BasePropEvent;
import com.ks.base.utils.ChannelUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.syridor.common.VideoLogger;

import java.util.HashMap;

public class CommonStatistics {
    public final static String TAG = "CommonTJUtils";


    /**
     * 事件统计
     * 传参
     */
    @SuppressLint("MissingPermission")
    public static void reportEventWithParams(BasePropEvent basePropEvent, HashMap<String, String> hashMap) {
        StringBuilder sb = new StringBuilder();
        // Non-empty fields are joined with "_" in the order pageName, type, eventId, status, and
        // empty ones are skipped: "homePage", empty, "click", "success" gives
        // "homePage_click_success". An empty pageName with type "tab" gives "_tab", because the
        // separator is added before each later field.
        if (!TextUtils.isEmpty(basePropEvent.pageName)) {
            sb.append(basePropEvent.pageName);
        }
        if (!TextUtils.isEmpty(basePropEvent.type)) {
            sb.append("_");
            sb.append(basePropEvent.type);
        }
        if (!TextUtils.isEmpty(basePropEvent.eventId)) {
            sb.append("_");
            sb.append(basePropEvent.eventId);
        }
        if (!TextUtils.isEmpty(basePropEvent.status)) {
            sb.append("_");
            sb.append(basePropEvent.status);
        }
        // A null or empty map sends the bare name; otherwise the map goes with the event and is
        // added to the log line.
        if (hashMap == null || hashMap.isEmpty()) {
            MobclickAgent.onEvent(com.syridor.common.ApplicationHolder.getApplication(), sb.toString());
            VideoLogger.logObjectTagged("XsStatistics", sb.toString());
        } else {
            MobclickAgent.onEvent(com.syridor.common.ApplicationHolder.getApplication(), sb.toString(), hashMap);
            VideoLogger.logObjectTagged("XsStatistics", sb.toString() + "  多参数：" + hashMap.toString());
        }
    }


    public static void initUmeng(Application application) {
        VideoLogger.warn("app模块友盟SDK初始化");
        //初始化
        String channel = ChannelUtils.getChannel();
        String $umengId = "";
        // The key resource is read only when the package info and its package name are non-null;
        // otherwise init runs with the empty key set on the line above.
        if (PackageUtils.getPackageInfo(com.syridor.common.ApplicationHolder.getApplication()) != null && PackageUtils.getPackageInfo(com.syridor.common.ApplicationHolder.getApplication()).packageName != null) {
            $umengId = com.syridor.common.ApplicationHolder.getApplication().getString(R.string.base_umeng_app_key);
        }
        UMConfigure.init(application, $umengId, channel, UMConfigure.DEVICE_TYPE_PHONE, "");
        UMConfigure.setLogEnabled(com.syridor.common.AppBuildConfig.debug);
        UMConfigure.setEncryptEnabled(false);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    /**
     * 统计
     */
    public static void reportEvent(BasePropEvent basePropEvent) {
        // Builds the same name as reportEventWithParams; here the name is logged before it is
        // sent.
        StringBuilder sb = new StringBuilder("");
        if (!TextUtils.isEmpty(basePropEvent.pageName)) {
            sb.append(basePropEvent.pageName);
        }
        if (!TextUtils.isEmpty(basePropEvent.type)) {
            sb.append("_");
            sb.append(basePropEvent.type);
        }
        if (!TextUtils.isEmpty(basePropEvent.eventId)) {
            sb.append("_");
            sb.append(basePropEvent.eventId);
        }
        if (!TextUtils.isEmpty(basePropEvent.status)) {
            sb.append("_");
            sb.append(basePropEvent.status);
        }
        VideoLogger.logObjectTagged("XsStatistics",sb.toString());
        MobclickAgent.onEvent(com.syridor.common.ApplicationHolder.getApplication(), sb.toString());
    }


    public static void preInitUmeng(Application application) {
        //初始化
        String channel = ChannelUtils.getChannel();
        String $umengId = "";
        if (PackageUtils.getPackageInfo(com.syridor.common.ApplicationHolder.getApplication()) != null && PackageUtils.getPackageInfo(com.syridor.common.ApplicationHolder.getApplication()).packageName != null) {
            $umengId = com.syridor.common.ApplicationHolder.getApplication().getString(R.string.base_umeng_app_key);
        }
        UMConfigure.preInit(application, $umengId, channel);
    }

}
