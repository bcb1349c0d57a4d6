package com.ks.adconfig;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ks.base.service.AppServiceHelper;
import com.syridor.common.ApplicationHolder;
import com.syridor.common.VideoLogger;

import app.cache.CacheUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 热启动广告辅助类
 * <p>
 * 通过注册 {@link Application.ActivityLifecycleCallbacks} 监听 Activity 前后台切换，
 * 当应用从后台返回前台时，检查是否满足热启动广告展示条件（本应用 Activity + 云控配置 + 后台停留时长），
 * 满足则标记 {@link #hotLaunchPending} 为 true。
 * </p>
 * <p>
 * 使用单例模式，通过 {@link #getInstance()} 获取实例，
 * 调用 {@link #register(Application)} 完成生命周期监听注册。
 * </p>
 *
 * @see AdShowChecker#canShowLaunchAd 配置过滤
 * @see AdShowChecker#isBackgroundIntervalElapsed 时间间隔校验
 */
public class HotLaunchHelper {

    private static final String TAG = "HotLaunchHelper";

    /** 单例实例 */
    private static HotLaunchHelper instance;

    /** 当前可见的 Activity（弱引用） */
    private WeakReference<Activity> resumedActivity;

    /** Activity 上一次进入后台（onStop）的时间戳，用于计算后台停留时长 */
    private long lastStopTime;

    /** 上一次后台停留时长（毫秒），供时间间隔校验使用 */
    private long backgroundDuration;

    /**
     * 热启动标记：回到前台时记为后台停留时长，也可通过 {@link #setHotLaunchFlag(boolean)} 设为 1 或 0。
     * 通过 {@link #getHotLaunchFlag()} 读取。
     */
    private long hotLaunchFlag;

    /** 热启动广告待展示标记，由 {@link AdServiceImpl#clearHotLaunchPending()} 清除 */
    private boolean hotLaunchPending;

    /**
     * Activity 黑名单：在黑名单中的 Activity 不会被记录为 resumedActivity
     */
    private List<String> blacklist = new ArrayList<>();

    /**
     * 是否为 HotLaunchAdActivity 或 AppStartActivity
     *
     * @param name Activity 简单类名
     * @return {@code true} 表示是这两者之一
     */
    private boolean isExcludedActivity(String name) {
        return TextUtils.equals(name, "HotLaunchAdActivity")
                || TextUtils.equals(name, "AppStartActivity");
    }

    /**
     * 标记热启动待展示
     * <p>
     * 设置 {@link #hotLaunchPending} 为 true，并调用 {@link AppServiceHelper#showHotAd}。
     * </p>
     *
     * @param activity 触发热启动的 Activity
     */
    private void markHotLaunch(Activity activity) {
        hotLaunchPending = true;
        AppServiceHelper.showHotAd(activity);
    }

    /**
     * 判断 Activity 的包名是否以 "com.ks" 开头
     *
     * @param activity 待检查的 Activity
     * @return {@code true} 表示属于本应用
     */
    private boolean isKsActivity(Activity activity) {
        if (activity == null) {
            return false;
        }
        String pkgName = activity.getClass().getName();
        VideoLogger.infoTagged(TAG, "activity name : " + pkgName);
        return pkgName != null && pkgName.startsWith("com.ks");
    }

    /**
     * 获取单例实例（双重检查锁定）
     *
     * @return {@link HotLaunchHelper} 的全局唯一实例
     */
    public static HotLaunchHelper getInstance() {
        if (instance == null) {
            synchronized (HotLaunchHelper.class) {
                if (instance == null) {
                    instance = new HotLaunchHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 尝试触发热启动广告展示
     * <p>
     * 决策流程（逐层校验，任一层不满足则直接 return）：
     * <ol>
     * <li>Activity 有效性 → 本应用归属 → 配置非空 → 配置过滤（{@code canShowLaunchAd}）
     * → 后台停留时间间隔校验（{@code isBackgroundIntervalElapsed}）</li>
     * <li>全部通过后：重置 {@link #backgroundDuration}，通过 Handler 投递到主线程
     * 执行 {@link #markHotLaunch(Activity)}，再调用 {@link AppServiceHelper#requestConfig()}。</li>
     * </ol>
     * </p>
     *
     * @param activity 当前 Activity
     */
    private void tryHotLaunch(Activity activity) {
        if (!ApplicationHolder.isActivityAlive(activity)) {
            return;
        }

        if (!isKsActivity(activity)) {
            VideoLogger.info("热启动：不满足热启动展示广告的规则");
            return;
        }

        AdsCloudConfig cloudConfig = AdConfigManager.getInstance().getCloudConfig();
        if (cloudConfig == null) {
            VideoLogger.info("热启动：广告配置为空");
            return;
        }

        // Only the config itself is null-checked; openScreen is passed to both checks as it is.
        if (!AdShowChecker.canShowLaunchAd(cloudConfig.openScreen)) {
            VideoLogger.info("热启动：不满足配置条件");
            return;
        }

        if (!AdShowChecker.isBackgroundIntervalElapsed(cloudConfig.openScreen, backgroundDuration)) {
            VideoLogger.info("热启动：后台停留时间不满足");
            return;
        }

        // 所有条件满足，触发热启动
        backgroundDuration = 0;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Resume callbacks run on the main thread, so the posted mark runs after this method
        // returns, which is after requestConfig below.
        mainHandler.post(() -> markHotLaunch(activity));

        AppServiceHelper.requestConfig();
    }

    /**
     * 获取当前可见的 Activity（弱引用解引用）
     *
     * @return 当前可见的 Activity；无可见 Activity 时返回 {@code null}
     */
    private Activity getResumedActivity() {
        return (resumedActivity == null) ? null : resumedActivity.get();
    }

    /**
     * 重试热启动广告展示
     * <p>
     * 在 {@code onActivityResumed} 中检测到从后台返回前台时调用，
     * 将决策委托给 {@link #tryHotLaunch(Activity)}。
     * </p>
     *
     * @param resumedActivity 刚恢复可见的 Activity
     */
    private void retryHotLaunch(Activity resumedActivity) {
        tryHotLaunch(resumedActivity);
    }

    /**
     * 查询热启动广告是否处于待展示状态
     *
     * @return {@code true} 表示存在待展示的热启动广告
     */
    public boolean isHotLaunchPending() {
        return hotLaunchPending;
    }

    /**
     * 注册 Activity 生命周期回调，监听前后台切换
     * <p>
     * 注册 {@link Application.ActivityLifecycleCallbacks}，在 {@code onActivityStopped} 时
     * 记录应用切入后台的时间戳，在 {@code onActivityResumed} 时检测是否从后台返回前台，
     * 并据此决策是否触发热启动广告检查。
     * </p>
     *
     * @param application 当前 Application 实例
     */
    @SuppressLint("NewApi")
    public void register(Application application) {
        if (application == null) {
            return;
        }
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(@NotNull Activity activity) {
                Activity currentResumed = getResumedActivity();
                // 无可见 Activity 且曾经有过 stop 事件 → 从后台返回前台
                if (currentResumed == null && lastStopTime != 0) {
                    // Elapsed background time in milliseconds. For example, a stop at 1,000,000
                    // and a resume at 1,030,000 gives 30,000, and the same value goes into
                    // hotLaunchFlag.
                    backgroundDuration = System.currentTimeMillis() - lastStopTime;
                    lastStopTime = 0;
                    hotLaunchFlag = backgroundDuration;
                    retryHotLaunch(activity);
                }
                // 黑名单 Activity 不记录为可见 Activity
                if (blacklist.contains(activity.getClass().getSimpleName())) {
                    VideoLogger.info("热启动黑名单:" + activity.getClass().getSimpleName());
                    return;
                }
                // 用弱引用保存当前可见 Activity
                resumedActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStopped(@NotNull Activity activity) {
                // Only the recorded activity's stop counts. When moving from A to B, B's resume
                // replaces the reference before A stops, so in-app navigation is not seen as going
                // to background.
                if (getResumedActivity() != activity) {
                    return;
                }
                // 壁纸引导展示中不记录后台时间
                if (!CacheUtil.getBooleanFromDefault("key_wall_paper_guide_showing", false)) {
                    lastStopTime = System.currentTimeMillis();
                }
                // Cleared even when no time was recorded, so the next resume sees no visible activity.
                resumedActivity = null;
            }

            @Override
            public void onActivityCreated(@NotNull Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(@NotNull Activity activity) {

            }

            @Override
            public void onActivityPaused(@NotNull Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(@NotNull Activity activity, @NotNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NotNull Activity activity) {

            }
        });
    }

    /**
     * 设置热启动标记值
     * <p>
     * 将 {@link #hotLaunchFlag} 设为 1 或 0。
     * </p>
     *
     * @param isHotLaunch 为 true 时设为 1，否则设为 0
     */
    public void setHotLaunchFlag(boolean isHotLaunch) {
        // Overwrites any duration stored on the last return with 1 or 0.
        hotLaunchFlag = isHotLaunch ? 1 : 0;
    }

    /**
     * 获取当前热启动标记值
     *
     * @return 热启动标记值
     */
    public long getHotLaunchFlag() {
        return hotLaunchFlag;
    }

    /**
     * 清除热启动广告待展示标记
     * <p>
     * 将 {@link #hotLaunchPending} 设为 false。
     * </p>
     */
    public void clearHotLaunchPending() {
        hotLaunchPending = false;
    }

}
