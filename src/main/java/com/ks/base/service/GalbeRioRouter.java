package com.ks.base.service;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * 换脸功能路由工具类
 * 提供统一的换脸服务调用入口
 * <p>
 * 封装了与换脸服务的交互，简化跨模块调用
 */
public class GalbeRioRouter {

    /**
     * 创建换脸Fragment
     *
     * @param imageId 图片ID
     * @return 换脸Fragment实例，服务不可用时返回null
     */
    public static Fragment createGalbeRioFragment(int imageId) {
        IGalbeRioService service = getGalbeRioService();
        // Null when the service is missing, so callers must check before adding the fragment.
        return service != null ? service.createGalbeRioFragment(imageId) : null;
    }

    /**
     * 打开换脸功能页面
     *
     * @param activity 当前Activity
     */
    public static void openGalbeRio(FragmentActivity activity) {
        IGalbeRioService service = getGalbeRioService();
        if (service != null) {
            service.openGalbeRio(activity);
        }
    }

    /**
     * 打开壁纸列表页面
     *
     * @param activity 当前Activity
     */
    public static void openWallPaperList(FragmentActivity activity) {
        IGalbeRioService service = getGalbeRioService();
        if (service != null) {
            service.openWallPaperList(activity);
        }
    }

    /**
     * 重置换脸功能
     */
    public static void resetGalbeRio() {
        IGalbeRioService service = getGalbeRioService();
        if (service != null) {
            service.resetGalbeRio();
        }
    }

    /**
     * 获取换脸Fragment
     * @return 换脸Fragment实例，服务不可用时返回null
     */
    public static Fragment getGalbeRioFragment() {
        IGalbeRioService service = getGalbeRioService();
        // Takes no image ID, unlike createGalbeRioFragment. Which instance comes back is up to the
        // service.
        return service != null ? service.getGalbeRioFragment() : null;
    }
    
    /**
     * 获取换脸服务实例
     * @return 换脸服务实例
     */
    private static IGalbeRioService getGalbeRioService() {
        // Resolved through ARouter on every call. Null means nothing registered
        // "/galbeRio/service", and the wrappers then return null or do nothing.
        return (IGalbeRioService) ARouter.getInstance()
                .build("/galbeRio/service")
                .navigation();
    }
}
