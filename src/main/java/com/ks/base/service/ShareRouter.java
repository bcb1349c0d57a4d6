/*
 * Forwards sharing and WeChat calls to the provider ARouter returns for "/share/service", fetched
 * anew in each method. Share actions do nothing without a provider, and the boolean queries then
 * return false, so the caller sees the same result as a refused request.
 */
package com.ks.base.service;

import android.graphics.Bitmap;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ks.base.entity.PreOrderInfo;

/**
 * 分享模块路由工具类
 * 提供统一的分享模块调用入口
 */
public class ShareRouter {
    
    /**
     * 分享文本
     * @param activity 当前Activity
     * @param text 分享的文本内容
     * @param onlyText 为true时不提供复制和强制图片选项
     */
    public static void shareText(FragmentActivity activity, String text, boolean onlyText) {
        IShareService service = getShareService();
        if (service != null) {
            // Text, bitmap and url are forwarded unchecked, so null handling is left to the
            // service; with no service the share is dropped silently.
            service.shareText(activity, text, onlyText);
        }
    }
    
    /**
     * 分享图片
     * @param activity 当前Activity
     * @param bitmap 要分享的图片
     */
    public static void shareImage(FragmentActivity activity, Bitmap bitmap) {
        IShareService service = getShareService();
        if (service != null) {
            service.shareImage(activity, bitmap);
        }
    }
    
    /**
     * 分享链接
     * @param activity 当前Activity
     * @param url 要分享的链接
     */
    public static void shareLink(FragmentActivity activity, String url) {
        IShareService service = getShareService();
        if (service != null) {
            service.shareLink(activity, url);
        }
    }
    
    /**
     * 处理预下单逻辑
     * @param preOrderInfo 预下单信息
     * @return 是否处理成功，服务不可用时返回false
     */
    public static boolean handlePreOrder(PreOrderInfo preOrderInfo) {
        IShareService service = getShareService();
        // False covers both a missing service and a failed pre-order, and callers cannot tell them
        // apart.
        return service != null && service.handlePreOrder(preOrderInfo);
    }
    
    /**
     * 检查是否安装了微信
     * @return 是否安装了微信
     */
    public static boolean isWeChatInstalled() {
        IShareService service = getShareService();
        // A missing service reads as WeChat not being installed.
        return service != null && service.isWeChatInstalled();
    }
    
    /**
     * 发起微信登录授权
     * @return 微信是否接受了请求
     */
    public static boolean requestWeChatLogin() {
        IShareService service = getShareService();
        // True only means WeChat accepted the request. The login code arrives later and goes on
        // through LoginRouter.postWxLoginResult.
        return service != null && service.requestWeChatLogin();
    }
    
    /**
     * 获取分享服务实例
     * @return 分享服务实例
     */
    private static IShareService getShareService() {
        return (IShareService) ARouter.getInstance()
                .build("/share/service")
                .navigation();
    }
}
