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
     * @param silent   是否静默检查，为true时不提示已是最新版本或检查失败
     */
    public static void checkUpgrade(FragmentActivity activity, boolean silent) {
        // Without a registered upgrade service nothing is checked or shown, whatever silent is.
        IUpgradeService service = getUpgradeService();
        if (service != null) {
            service.checkUpgrade(activity, silent);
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
