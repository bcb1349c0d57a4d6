/*
 * Returns the cartoon fragment built by the provider ARouter finds at "/cartoon/service", looked
 * up again on each call. When no provider is found it returns null, so callers must check before
 * adding the fragment.
 */
package com.ks.base.service;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ks.base.utils.PackageUtils;

/**
 * 卡通形象路由工具类
 * 提供统一的卡通形象服务调用入口
 * <p>
 * 封装了与卡通形象服务的交互，简化跨模块调用
 */
public class CartoonRouter {

    /**
     * 获取卡通形象Fragment
     *
     * @return 卡通形象Fragment实例，服务不可用时返回null
     */
    public static Fragment getCartoonFragment() {
        ICartoonService service = getCartoonService();
        if (service != null) {
            // Checked on every call, so a true result gives the current fragment and a false one
            // gives the legacy fragment.
            if (PackageUtils.isWantuIndaApp()) {
                return service.createCartoon();
            } else {
                return service.createLegacyCartoon();
            }
        }
        return null;
    }
    
    /**
     * 获取卡通形象服务实例
     * @return 卡通形象服务实例
     */
    private static ICartoonService getCartoonService() {
        return (ICartoonService) ARouter.getInstance()
                .build("/cartoon/service")
                .navigation();
    }
}
