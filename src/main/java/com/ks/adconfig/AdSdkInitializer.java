/*
 * Resolves the two ad network app ids and starts the ad SDKs with them. Both ids come from values
 * cached in default storage; only the csj id falls back to a string resource.
 */
package com.ks.adconfig;

import android.text.TextUtils;

import app.cache.CacheUtil;

import com.ks.base.R;
import com.ks.base.common.StorageKeys;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.AppBuildConfig;
import com.syridor.common.VideoLogger;
import com.syridor.inside.api.AdManager;

public class AdSdkInitializer {

    public static void initAdSdk() {
        String humanId = ApplicationHolder.getApplication().getString(R.string.main_name);
        String csjAppId = getCsjAppId();
        // Hands the id to the config manager, which keeps it only if no id is set yet.
        AdConfigManager.getInstance().setAppId(csjAppId);
        AdManager.getInstance(ApplicationHolder.getApplication())
                .initAdSdks(humanId, csjAppId, getGdtAppId(), "");
        AdManager.getInstance(ApplicationHolder.getApplication()).setDebugMode(AppBuildConfig.debug);
    }

    public static String getCsjAppId() {
        String csjAppId = CacheUtil.getStringFromDefault(StorageKeys.CSJ_APP_ID_KEY, "");
        VideoLogger.infoTagged("ConfigHelper", "从服务端返回的穿山甲appid是:" + csjAppId + ", 从本地string文件获取到的appid是:" + ApplicationHolder.getApplication()
                .getString(R.string.csj_appid));
        // An empty cached value selects the id from the string resource instead.
        if (TextUtils.isEmpty(csjAppId)) {
            csjAppId = ApplicationHolder.getApplication().getString(R.string.csj_appid);
        }
        VideoLogger.infoTagged("ConfigHelper", "initAdSdk csj appid:" + csjAppId);
        return csjAppId;
    }

    public static String getGdtAppId() {
        String gdtAppId = CacheUtil.getStringFromDefault(StorageKeys.GDT_APP_ID_KEY, "");
        VideoLogger.infoTagged("ConfigHelper", "initAdSdk gdt appid:" + gdtAppId);
        return gdtAppId;
    }

}
