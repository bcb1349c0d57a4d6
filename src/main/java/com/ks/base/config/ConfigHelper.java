/*
 * Keeps the app's server-side configuration in one lazily created singleton and answers feature
 * questions from it, falling back to built-in defaults while no configuration is held.
 * requestConfig fetches the config and stores it along with two app ids and a switch snapshot. A
 * failed fetch is retried up to three times before failure is reported. isCutoutType decides the
 * package mode from login state, the server flag, install and update times and the channel build
 * time, and getCashierUrl and getDemoUrl branch on it. clearCache drops the held config so the
 * getters return defaults until the next successful fetch.
 */
package com.ks.base.config;

import exception.ApiException;

import app.stats.AdEventTracker;
import app.cache.CacheUtil;

import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.ks.base.R;
import com.ks.base.common.StorageKeys;
import com.ks.base.http.ApiSubscriber;
import com.ks.base.http.AppUrls;
import com.ks.base.http.HttpManager;
import com.ks.base.privacy.MainPrivacyEntity;
import com.ks.base.privacy.PrivacyCallback;
import com.ks.base.privacy.PrivacyDialogHelper;
import com.ks.base.service.LoginRouter;
import com.ks.base.utils.ChannelUtils;
import com.ks.base.utils.DateUtils;
import com.ks.base.utils.FileUtils;
import com.ks.base.utils.JsonUtils;
import com.ks.base.utils.NetworkUtil;
import com.ks.base.utils.PackageUtils;
import com.syridor.common.AppBuildConfig;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.VideoLogger;
import com.syridor.common.http.RxSchedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 通用业务配置工具类
 */
public class ConfigHelper {

    private static final String TAG = "ConfigHelper";

    private static ConfigHelper instance;
    /**
     * Last successful response. It is null before the first success and after clearCache, and then
     * the getters below return their fallbacks.
     */
    private MainAllConfigEntity config;

    /**
     * Snapshot of four switches keyed by field name. cacheSwitches rebuilds it after each
     * successful fetch, and it is emptied when a request starts and in clearCache.
     */
    private final HashMap<String, Boolean> switchCache = new HashMap<>();
    private boolean pendingReload;
    /**
     * Retries made in the current fetch chain. It is reset to 0 on any successful response,
     * including an empty one, and when the final failure is reported.
     */
    private int retryCount;
    /**
     * The counter is checked before each retry, so a fetch that keeps failing makes four attempts:
     * counts 0, 1 and 2 retry, and count 3 reports.
     */
    private final int MAX_RETRY = 3;
    /**
     * Held in memory only, changed only through setCertPassed and not touched by clearCache.
     */
    private boolean certPassed;
    /**
     * Set on the first success and never reset, even by clearCache. isCutoutType also needs config
     * to be non-null before it trusts the server flag.
     */
    private boolean configLoaded;   // 云控是否拉取成功过
    private boolean loginChecked;

    /**
     * Copies the four flags into switchCache, using true for each when config is null. For
     * showCustomTab this default differs from isShowCustomTab, which falls back to a channel
     * check. It must run after config is assigned so it reads the new values.
     */
    private void cacheSwitches() {
        boolean supportLocal = true;
        boolean forceLogin = true;
        boolean showCustomTab = true;
        boolean showAlbum = true;
        if (config != null) {
            supportLocal = config.supportLocal;
            forceLogin = config.forceLogin;
            showCustomTab = config.showCustomTab;
            showAlbum = config.showAlbum;
        }
        switchCache.put("supportLocal", supportLocal);
        switchCache.put("forceLogin", forceLogin);
        switchCache.put("showCustomTab", showCustomTab);
        switchCache.put("showAlbum", showAlbum);
    }

    public static ConfigHelper getInstance() {
        if (instance == null) {
            synchronized (ConfigHelper.class) {
                if (instance == null) {
                    instance = new ConfigHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 安装时间与更新时间相差超过3天的升级用户返回true
     */
    private boolean isUpgradedRecently() {
        // first is read as install time and second as last update time, in milliseconds. A null
        // pair counts as no upgrade.
        Pair<Long, Long> pair = PackageUtils.getInstallAndUpdateTime(ApplicationHolder.getApplication());
        if (pair == null) {
            return false;
        }
        VideoLogger.infoTagged(TAG, "pair.first:" + pair.first + "  pair.second:" + pair.second);
        // 3*24*3600*1000 is 259,200,000 ms and still fits an int. Install at 0 and update at
        // 300,000,000 gives true, while equal times, as on a fresh install, give false.
        if (pair.second > pair.first && pair.second - pair.first > 3 * 24 * 3600 * 1000) {
            VideoLogger.infoTagged(TAG, "升级用户,时间差大于3天");
            return true;
        }
        VideoLogger.infoTagged(TAG, "升级用户,时间差不大于3天");
        return false;
    }

    /**
     * 获取隐私协议内容
     */
    public String getPrivacyUrl() {
        // Once a config is held, its privacyUrl is returned with no empty check.
        if (config != null) {
            return config.privacyUrl;
        }
        return "";
    }

    /**
     * 收银台类型
     */
    public String getCashierUrl() {
        // Cutout packages use auditDemoUrl, or log an event and return null. Otherwise the order
        // is: no config gives the default cashier, the new cashier uses
        // AppUrls.getGalbeRioDemoUrl, then the custom or face-swap URL applies with its own
        // fallback.
        if (isCutoutType()) {
            if (config != null && !TextUtils.isEmpty(config.auditDemoUrl)) {
                return config.auditDemoUrl;
            } else {
                HashMap<String, String> exts = new HashMap<>();
                exts.put("versionName", PackageUtils.getAppVersionName());
                // The caller gets null here and must handle it. The event records the app version
                // for each miss.
                AdEventTracker.onEventWithMap(ApplicationHolder.getApplication(), "noVideoDemoUrlInAuditTime", null, exts);
                return null;
            }
        } else {
            if (config == null) {
                return AppUrls.getCashierVideoUrl();
            }
            // isNewCashier is true only when cashierRoute equals "B", and it then wins over
            // showCustomTab.
            if (config.isNewCashier()) {
                return AppUrls.getGalbeRioDemoUrl();
            }
            if (config.showCustomTab) {
                // Example: showCustomTab true with an empty customCashierUrl yields
                // getCashierVideoUrl, and showCustomTab false with an empty galbeRioCashierUrl
                // yields getCustomCashierUrl.
                return TextUtils.isEmpty(config.customCashierUrl) ? AppUrls.getCashierVideoUrl() : config.customCashierUrl;
            } else {
                return TextUtils.isEmpty(config.galbeRioCashierUrl) ? AppUrls.getCustomCashierUrl() : config.galbeRioCashierUrl;
            }
        }
    }

    /**
     * 是否是带抠图类型包
     */
    public boolean isCutoutType() {
        // The checks run in priority order. First, logged-in market testers outside cutout_oppo
        // channels. Next, the server value once loaded. Then, users who upgraded more than 3 days
        // after install are excluded. Last, cutout channels built 3 days ago or less.
        if (LoginRouter.isLoggedIn() && LoginRouter.isMarketTester() && !ChannelUtils.getChannel().contains("cutout_oppo")) {
            // Reached only when the channel lacks cutout_oppo. A market tester on such a channel
            // falls through to the checks below.
            VideoLogger.logObject("AppStart isCutoutType LoginService.isMarketTester:" + LoginRouter.isMarketTester());
            return true;
        }
        // configLoaded is never reset, so after clearCache the null config sends every call
        // through the local checks again.
        if (configLoaded && config != null) {
            VideoLogger.logObject("AppStart isCutoutType 云控类型" + config.cutoutType);
            return config.cutoutType;
        }

        if (isUpgradedRecently()) {
            VideoLogger.logObject("AppStart3天前新增的升级用户, 不进入抠图换背景功能");
            return false;
        }
        String channel = ChannelUtils.getChannel();
        // Only channel names starting with "cutout" can qualify. Other channels, and an empty one,
        // return false.
        if (!TextUtils.isEmpty(channel) && channel.startsWith("cutout")) {
            String channel_date = AppBuildConfig.channel;
            try {
                // The build's channel value is parsed with pattern yyyy_MMdd_HHmm in the default
                // locale. A value that does not parse throws, is caught, and ends in false.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MMdd_HHmm", Locale.getDefault());
                Date timeDate = sdf.parse(channel_date);
                // Example: a build made 2 days ago gives true, and one made 4 days ago gives
                // false.
                if (timeDate != null && DateUtils.getDaysSince(timeDate.getTime()) <= 3) {
                    VideoLogger.logObject("AppStart渠道小于构建3天");
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            VideoLogger.logObject("抠图不满足只展示抠图换背景功能");
            return false;
        } else {
            VideoLogger.logObject("AppStart非卡通渠道");
            return false;
        }
    }

    /**
     * 获取安全策略(隐私协议显示规则等等)
     */
    public List<Integer> getSafeCheckArray() {
        // Returns null, not an empty list, when no config is held, so callers must null-check.
        if (config != null) {
            return config.safeCheckArray;
        }
        return null;
    }

    /**
     * 获取审核包demo
     */
    public String getAuditDemoUrl() {
        // Null both without config and when the server value is empty.
        if (config != null && !TextUtils.isEmpty(config.auditDemoUrl)) {
            return config.auditDemoUrl;
        }
        return null;
    }

    /**
     * 获取邮箱
     */
    public String getEmail() {
        if (config != null && !TextUtils.isEmpty(config.email)) {
            return config.email;
        }
        return AppUrls.getSupportEmail();
    }

    /**
     * 获取联系电话
     */
    public String getPhoneNumber() {
        if (config != null && !TextUtils.isEmpty(config.phoneNumber)) {
            return config.phoneNumber;
        }
        return "";
    }

    /**
     * 获取联系微信
     */
    public String getWechat() {
        if (config != null && !TextUtils.isEmpty(config.wechat)) {
            return config.wechat;
        }
        // Falls back to a fixed handle when the server gave none.
        return "example_wechat";
    }

    /**
     * 获取可上传的APP图标集合
     */
    public List<String> getPlatformIcons() {
        // Without config, a new two-entry list of default platform names is built per call. With
        // config, the server list itself is returned, with no copy and no null fallback.
        if (config == null) {
            List<String> list = new ArrayList<>();
            list.add("kuaishou");
            list.add("douyin");
            return list;
        }
        return config.supportPlatformIcons;
    }

    /**
     * 是否支持本地可素材化
     */
    public boolean isSupportLocal() {
        if (config != null) {
            return config.supportLocal;
        }
        return true;
    }

    /**
     * 是否展示相册入口
     */
    public boolean isShowAlbum() {
        if (config != null) {
            return config.showAlbum;
        }
        return true;
    }

    /**
     * 合规弹窗,隐私政策内容
     */
    public void showPrivacyDialog(FragmentActivity mContext, PrivacyCallback callback) {
        // The privacy text is read from the bundled asset on every call. An empty read shows a
        // toast and reports onError without parsing.
        String privacyInfo = FileUtils.readAssetText(ApplicationHolder.getApplication(), "privacy_properties2.json");
        if (TextUtils.isEmpty(privacyInfo)) {
            Toast.makeText(mContext, "隐私协议内容有误", Toast.LENGTH_SHORT).show();
            if (callback != null) {
                callback.onError(mContext.getString(R.string.base_response_error_msg));
            }
            return;
        }
        MainPrivacyEntity entity = JsonUtils.fromJson2(privacyInfo, MainPrivacyEntity.class);
        // The dialog needs a live activity and parsed content. Otherwise only onError is reported.
        if (ApplicationHolder.isActivityAlive(mContext) && entity != null) {
            // Both conditions are tested together, so with no callback the dialog is shown even
            // when privacy was already agreed. With a callback, an agreed user gets
            // onResult(false) and no dialog.
            if (PrivacyDialogHelper.isPrivacyAgreed() && callback != null) {
                callback.onResult(false);
            } else {
                PrivacyDialogHelper.showPrivacyDialog(mContext, entity, callback);
            }
        } else if (callback != null) {
            callback.onError(mContext.getString(R.string.base_response_error_msg));
        }
    }

    /**
     * Defaults to true, so login is required while no config is held.
     */
    public boolean isForceLogin() {
        if (config != null) {
            return config.forceLogin;
        }
        return true;
    }

    /**
     * 清空缓存
     */
    public void clearCache() {
        if (switchCache != null) {
            switchCache.clear();
        }
        // Only config is dropped. configLoaded and certPassed keep their values, and the getters
        // use defaults until requestConfig succeeds again.
        if (config != null) {
            config = null;
        }
    }

    public void requestConfig(ConfigCallback callback) {
        // Offline, the callback gets ERROR_NETWORK at once, and no request or retry is made. This
        // method does not call onStart.
        if (!NetworkUtil.isNetworkConnected(ApplicationHolder.getApplication())) {
            if (callback != null) {
                callback.onFail(ConfigCallback.ERROR_NETWORK, ApplicationHolder.getApplication().getString(R.string.base_loading_net_error));
            }
            return;
        }
        // Emptied before the call so the snapshot only fills again after this fetch succeeds.
        // config itself keeps its previous value until then.
        switchCache.clear();
        HttpManager.getInstance()
                .createApi(ConfigApi.class)
                .fetchConfig()
                .compose(RxSchedulers.ioThread())
                .compose(RxSchedulers.<MainAllConfigEntity>mainThread())
                .subscribe(new ApiSubscriber<MainAllConfigEntity>() {
                    @Override
                    public void onSuccess(MainAllConfigEntity data) {
                        // Reset before the null check, so an empty body also ends the retry chain.
                        // It is not retried, and the previous config is kept.
                        retryCount = 0;
                        if (data == null) {
                            if (callback != null) {
                                callback.onFail(ConfigCallback.ERROR_EMPTY_RESPONSE, "未返回信息,请稍后再试");
                            }
                            return;
                        }
                        VideoLogger.logObject("接口：通用-配置请-求成功");
                        // From here on, isCutoutType answers from config.cutoutType instead of the
                        // local checks.
                        configLoaded = true;
                        config = data;
                        // Each app id is stored only when non-empty, so an empty value leaves the
                        // previously cached id in place.
                        if (!TextUtils.isEmpty(data.csjAppId)) {
                            CacheUtil.putStringToDefault(StorageKeys.CSJ_APP_ID_KEY, data.csjAppId);
                        }
                        if (!TextUtils.isEmpty(data.gdtAppId)) {
                            CacheUtil.putStringToDefault(StorageKeys.GDT_APP_ID_KEY, data.gdtAppId);
                        }
                        VideoLogger.infoTagged(TAG, "服务端获取到的穿山甲appid:" + data.csjAppId + " 广点通appid:" + data.gdtAppId + " , 保存到cache中");
                        cacheSwitches();
                        AdEventTracker.onEvent(ApplicationHolder.getApplication(), "api_config_request_success", null);
                        if (pendingReload) {
                            pendingReload = false;
                        }
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        // 失败后重试，达到重试上限才回调失败
                        if (retryCount >= MAX_RETRY) {
                            // At the limit, an analytics event is sent and the counter is reset so
                            // the next call starts fresh. The server code and message are then
                            // passed on.
                            AdEventTracker.onEvent(ApplicationHolder.getApplication(), "api_config_fail", null);
                            retryCount = 0;
                            if (callback != null) {
                                callback.onFail(e.code, e.getMessage());
                            }
                            return;
                        }
                        // The counter rises after the new request is issued, and that request's
                        // result arrives later, so its failure sees the raised count. If the
                        // network is gone by then, requestConfig reports ERROR_NETWORK and the
                        // chain stops.
                        requestConfig(callback);
                        retryCount++;
                    }
                });
    }

    /**
     * 获取视频模板demo
     */
    public String getDemoUrl() {
        // Same cutout branch as getCashierUrl, with the same analytics event, so both can return
        // null.
        if (isCutoutType()) {
            if (config != null && !TextUtils.isEmpty(config.auditDemoUrl)) {
                return config.auditDemoUrl;
            } else {
                HashMap<String, String> exts = new HashMap<>();
                exts.put("versionName", PackageUtils.getAppVersionName());
                AdEventTracker.onEventWithMap(ApplicationHolder.getApplication(), "noVideoDemoUrlInAuditTime", null, exts);
                return null;
            }
        } else {
            if (config == null) {
                return AppUrls.getDemoVideoUri();
            }
            // Example: showCustomTab false with an empty galbeRioDemoUrl yields
            // AppUrls.getGalbeRioDemoUrl.
            if (config.showCustomTab) {
                return TextUtils.isEmpty(config.customDemoUrl) ? AppUrls.getDemoVideoUri() : config.customDemoUrl;
            } else {
                return TextUtils.isEmpty(config.galbeRioDemoUrl) ? AppUrls.getGalbeRioDemoUrl() : config.galbeRioDemoUrl;
            }
        }
    }

    public boolean isShowCustomTab() {
        if (config != null) {
            return config.showCustomTab;
        }
        // Without config, only channels containing cutout_oppo hide the tab.
        return !ChannelUtils.getChannel().contains("cutout_oppo");
    }

    /**
     * 是否需要强制认证
     */
    public boolean requiresCertification(int vfrom) {
        // Runs only when the server sent a cert rule with a non-empty videoFrom list. Otherwise
        // certification is not required.
        if (config != null && config.cert != null && !TextUtils.isEmpty(config.cert.videoFrom)) {
            // The list is split on runs of anything other than digits and '-', so "0, 3;-1" gives
            // 0, 3 and -1, and a vfrom of 3 matches.
            if (Arrays.asList(config.cert.videoFrom.split("[^0-9-]+")).contains(vfrom + "")) {
                int afterCount = config.cert.afterCount;
                // Counts completed makes stored per vfrom, plus one for the make about to start.
                // The key string must match exactly the one the count is saved under.
                int nowCount = CacheUtil.getIntFromDefault("success_complate_count_in_videofrom_" + vfrom, 0) + 1;
                // vfrom 0 gets two extra free makes. With afterCount 2 and 2 stored, vfrom 3 gives
                // 3 > 2 and requires certification, while vfrom 0 gives 1 and does not.
                if (vfrom == 0) {
                    nowCount -= 2;
                }
                if (nowCount > afterCount) {
                    VideoLogger.infoTagged("cert", "当前要制作的大于云控的afterCount，要实名认证 nowCount=" + nowCount + ",afterCount=" + afterCount);
                    return true;
                } else {
                    VideoLogger.infoTagged("cert", "当前要制作的不大于云控的afterCount，不要实名认证 nowCount=" + nowCount + ",afterCount=" + afterCount);
                }
            }
        }
        return false;
    }

    public int getResolution() {
        int resolution = 720;
        if (config == null) {
            return resolution;
        }
        // 0 means the server left it unset, so 720 stays. A value of 1080 from the server is
        // returned as is.
        if (config.resolution != 0) {
            resolution = config.resolution;
        }
        return resolution;
    }

    public String getQq() {
        if (config != null && !TextUtils.isEmpty(config.qq)) {
            return config.qq;
        }
        return "";
    }

    public boolean isSkipGuide() {
        if (config != null) {
            return config.skipGuide;
        }
        // The guide is skipped by default while no config is held.
        return true;
    }

    public boolean isNewCashier() {
        if (config != null) {
            return config.isNewCashier();
        }
        return false;
    }

    public boolean isPayGuideFlow() {
        if (config != null) {
            // True only when the server's guideFlowType is 1.
            return config.isPayGuideFlow();
        }
        return false;
    }

    public boolean isCertPassed() {
        return certPassed;
    }

    public String getCooperateUrl() {
        if (config != null && config.cooperateUrl != null) {
            return config.cooperateUrl;
        }
        return "";
    }

    /**
     * Not persisted, so it is lost when the process ends.
     */
    public void setCertPassed(boolean certPassed) {
        this.certPassed = certPassed;
    }

    /**
     * 获取招募页面地址
     */
    public String getRecruitUrl() {
        // Without config, a fixed recruit page is returned. With config, the server value is
        // returned unchecked, even if null.
        return config == null ? "https://recruit.example/doc" : config.recruitUrl;
    }

    public String getAgreementUrl() {
        if (config != null && config.agreementUrl != null) {
            return config.agreementUrl;
        }
        return "";
    }

    /**
     * Negative codes mark local failures. Server failures pass ApiException's code through onFail.
     */
    public interface ConfigCallback {
        int ERROR_EMPTY_RESPONSE = -2;
        int ERROR_NETWORK = -1;

        /**
         * requestConfig does not call this. It reports only onSuccess or onFail.
         */
        void onStart();

        void onSuccess();

        void onFail(int code, String message);
    }
}
