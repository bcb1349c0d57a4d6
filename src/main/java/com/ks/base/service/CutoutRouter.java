package com.ks.base.service;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * 抠图路由工具类
 * 提供统一的抠图服务调用入口
 * <p>
 * 封装了与抠图服务的交互，简化跨模块调用
 */
public class CutoutRouter {

    /**
     * 清除所有模版缓存
     *
     * @return true表示已清除，false表示未能全部删除
     */
    public static boolean clearAllTemplates() {
        ICutoutService service = getCutoutService();
        // A missing cutout service counts as nothing cleared.
        return service != null && service.clearAllTemplates();
    }

    /**
     * 创建抠图Fragment
     *
     * @param imageId 图片ID
     * @return 抠图Fragment实例，服务不可用时返回null
     */
    public static Fragment createCutoutFragment(int imageId) {
        ICutoutService service = getCutoutService();
        // Null when no module registered "/cutout/service", so callers must check before using the
        // fragment.
        return service != null ? service.createCutoutFragment(imageId) : null;
    }

    /**
     * 获取抠图服务实例
     *
     * @return 抠图服务实例
     */
    private static ICutoutService getCutoutService() {
        return (ICutoutService) ARouter.getInstance()
                .build("/cutout/service")
                .navigation();
    }
}
