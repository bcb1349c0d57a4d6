/*
 * Holds the process-wide ad configuration fetched from the server and answers ad questions from
 * it. fetchConfig requests the config, retries failures, stores the result in cloudConfig and
 * persists it under a key built from the app id. getCloudConfig can instead rebuild cloudConfig
 * from that cache. The reward getters, the interval getter and the first-ad check read cloudConfig
 * directly, so they return null or defaults until a fetch succeeds or getCloudConfig has loaded
 * the cache.
 */
package com.ks.adconfig;

import exception.ApiException;

import android.text.TextUtils;

import app.cache.CacheUtil;

import com.ks.base.http.ApiSubscriber;
import com.ks.base.http.HttpManager;
import com.ks.base.utils.JsonUtils;
import com.ks.base.utils.JsonUtils2;
import com.syridor.common.VideoLogger;
import com.syridor.common.http.RxSchedulers;
import com.syridor.inside.api.options.RewardOptions;

public class AdConfigManager {

    /**
     * Set once by getInstance; volatile so the double-checked lock publishes a fully built
     * instance to other threads.
     */
    private static volatile AdConfigManager instance;

    public interface InitCallback {
        void onSuccess();

        void onFailure();
    }

    private String appId;

    private static final String cacheKeyPrefix = "key_cache_ad_";
    /**
     * Counts retries in the current fetch chain; non-zero means a chain is under way, which
     * initIfNeeded uses to avoid starting a second one.
     */
    private int retryCount = 0;
    private boolean initPending;
    private final int maxRetryCount = 3;
    private AdsCloudConfig cloudConfig;
    /**
     * Set after any successful response, even one carrying an invalid config, and from then on
     * initIfNeeded does nothing.
     */
    private boolean configLoaded;
    private boolean firstLaunch = false;

    public AdConfigManager() {
    }

    public static AdConfigManager getInstance() {
        if (instance == null) {
            synchronized (AdConfigManager.class) {
                if (instance == null) {
                    instance = new AdConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns options only when the entry exists, is switched on and has a non-empty adverId;
     * otherwise null, the same rule the other reward getters apply to their entries.
     */
    public RewardOptions getPicRewardOption() {
        if (cloudConfig != null) {
            AdCloudConfig option = cloudConfig.picReward;
            if (option != null && option.isSwitchOn() && !TextUtils.isEmpty(cloudConfig.picReward.adverId)) {
                return new RewardOptions(cloudConfig.picReward.source, cloudConfig.picReward.adverId);
            }
        }
        return null;
    }

    public int getInAdInterval() {
        if (cloudConfig != null) {
            return cloudConfig.inAdInterval;
        }
        //默认情况下是 10
        return 10;
    }

    public RewardOptions getRewardOption() {
        if (cloudConfig != null) {
            AdCloudConfig option = cloudConfig.reward;
            if (option != null && option.isSwitchOn() && !TextUtils.isEmpty(cloudConfig.reward.adverId)) {
                return new RewardOptions(cloudConfig.reward.source, cloudConfig.reward.adverId);
            }
        }
        return null;
    }

    /**
     * Stores the config as JSON under prefix plus app id; a null config or one without openScreen
     * deletes the entry instead, so getCloudConfig later finds nothing.
     */
    public void cacheConfig(AdsCloudConfig config) {
        if (config != null && config.openScreen != null) {
            CacheUtil.putStringToDefault(cacheKeyPrefix + appId, JsonUtils2.toJsonOrNull(config));
        } else {
            CacheUtil.removeFromDefault(cacheKeyPrefix + getAppId());
        }
    }

    /**
     * Reads the cache only while cloudConfig is still null; an empty or absent cached string
     * leaves it null.
     */
    public AdsCloudConfig getCloudConfig() {
        if (cloudConfig == null) {
            String cache = CacheUtil.getStringFromDefault(cacheKeyPrefix + getAppId(), "");
            if (!TextUtils.isEmpty(cache)) {
                cloudConfig = JsonUtils.fromJson2(cache, AdsCloudConfig.class);
            }
        }
        return cloudConfig;
    }

    public void setAppId(String appId) {
        // Only the first non-empty id is kept; later calls, including the one from
        // AdSdkInitializer, are ignored, so the cache key does not change mid-run.
        if (TextUtils.isEmpty(this.appId)) {
            this.appId = appId;
        }
    }

    public RewardOptions getCutoutRewardOption() {
        if (cloudConfig != null) {
            AdCloudConfig option = cloudConfig.cutoutReward;
            if (option != null && option.isSwitchOn() && !TextUtils.isEmpty(cloudConfig.cutoutReward.adverId)) {
                return new RewardOptions(cloudConfig.cutoutReward.source, cloudConfig.cutoutReward.adverId);
            }
        }
        return null;
    }

    public void fetchConfig(InitCallback callback) {
        HttpManager.getInstance()
                .createApi(AdConfigApi.class)
                .fetchAdConfig()
                .compose(RxSchedulers.applySchedulers())
                .compose(RxSchedulers.handleResponse())
                .subscribe(new ApiSubscriber<AdsCloudConfig>() {
                    // The callback outcome depends on isValid, but the config is stored, cached
                    // and marked loaded in either case, and the retry count goes back to 0.
                    @Override
                    public void onSuccess(final AdsCloudConfig config) {
                        VideoLogger.logMessage("接口：广告配置请求成功");
                        if (callback != null) {
                            if (config != null && config.isValid()) {
                                callback.onSuccess();
                            } else {
                                callback.onFailure();
                            }
                        }
                        retryCount = 0;
                        AdConfigManager.this.cloudConfig = config;
                        cacheConfig(cloudConfig);
                        configLoaded = true;
                        if (initPending) {
                            initPending = false;
                        }
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        if (e != null) {
                            VideoLogger.warn("接口：广告配置请求失败" + e.getMessage());
                        }
                        // 失败后立即重试，超过上限则回调失败
                        if (AdConfigManager.this.retryCount >= maxRetryCount) {
                            if (callback != null) {
                                callback.onFailure();
                            }
                            retryCount = 0;
                        } else {
                            AdConfigManager.this.retryCount++;
                            fetchConfig(callback);
                        }
                    }
                });
    }

    /**
     * 是否可以启动第一个广告
     */
    public boolean isFirstAdAllowed() {
        // Only a first launch with a loaded config whose firstAd is not 1 blocks the ad:
        // firstLaunch true and firstAd 0 gives false, while firstLaunch false always gives true.
        if (firstLaunch) {
            if (cloudConfig != null && cloudConfig.firstAd != 1) {
                return false;
            }
        }
        return true;
    }

    public String getAppId() {
        // Falls back to the cached or resource csj id and keeps it, so later cache keys use that
        // same id.
        if (TextUtils.isEmpty(appId)) {
            appId = AdSdkInitializer.getCsjAppId();
        }
        return appId;
    }

    public void initIfNeeded(InitCallback callback) {
        // Skips when a config has already arrived or a retry chain is running; otherwise starts
        // one fetch.
        if (configLoaded) {
            return;
        }

        if (retryCount != 0) {
            return;
        }

        initPending = true;
        fetchConfig(callback);
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public void setFirstLaunch(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;
    }

}
