/*
 * Forwards image-processing calls to the provider ARouter returns for "/imageFace/service",
 * fetched afresh in each method. Every wrapper tolerates a missing provider: the fragment getters
 * return null and releaseImage does nothing, so callers must null-check the fragments they get.
 */
package com.ks.base.service;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * 图像处理路由工具类
 * 提供统一的图像处理服务调用入口
 * <p>
 * 封装了与图像处理服务的交互，简化跨模块调用
 */
public class ImageRouter {
    
    /**
     * 释放图像处理服务
     */
    public static void releaseImage() {
        IImageService service = getImageService();
        if (service != null) {
            service.release();
        }
    }
    
    /**
     * 创建图像处理Fragment
     * @param imageId 图像ID
     * @return 图像处理Fragment实例，服务不可用时返回null
     */
    public static Fragment createImageFragment(int imageId) {
        IImageService service = getImageService();
        // Both create methods pass their int straight through with no range check here, so the
        // service alone judges an unknown ID or type.
        return service != null ? service.createImageFragment(imageId) : null;
    }
    
    /**
     * 根据类型创建图像处理Fragment
     * @param typeId 类型标识
     * @return 图像处理Fragment实例，服务不可用时返回null
     */
    public static Fragment createImageFragmentByType(int typeId) {
        IImageService service = getImageService();
        return service != null ? service.createImageFragmentByType(typeId) : null;
    }
    
    /**
     * 获取图像处理Fragment
     * @return 图像处理Fragment实例，服务不可用时返回null
     */
    public static Fragment getImageFragment() {
        // Takes no ID, so the service decides which fragment it hands back.
        IImageService service = getImageService();
        return service != null ? service.getImageFragment() : null;
    }
    
    /**
     * 获取图像处理服务实例
     * @return 图像处理服务实例
     */
    private static IImageService getImageService() {
        return (IImageService) ARouter.getInstance()
                .build("/imageFace/service")
                .navigation();
    }
}
