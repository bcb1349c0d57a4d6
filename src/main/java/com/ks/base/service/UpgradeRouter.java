package com.ks.base.service;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * 版本更新路由工具类
 * 提供统一的版本更新服务调用入口
 * <p>
 * 封装了与版本更新服务的交互，简化跨模块调用
 */
public class UpgradeRouter {

    /**
     * 检查版本更新
     *
     * @param activity 当前Activity
     * @param isForce  是否强制检查版本更新
     */
    public static void checkUpgrade(FragmentActivity activity, boolean isForce) {
        // Without a registered upgrade service the check is skipped silently, whatever isForce is.
        IUpgradeService service = getUpgradeService();
        if (service != null) {
            service.checkUpgrade(activity, isForce);
        }
    }

    /**
     * 获取版本更新服务实例
     * @return 版本更新服务实例
     */
    private static IUpgradeService getUpgradeService() {
        // Resolved afresh through ARouter on each call.
        return (IUpgradeService) ARouter.getInstance()
                .build("/upgrade/service")
                .navigation();
    }
}
