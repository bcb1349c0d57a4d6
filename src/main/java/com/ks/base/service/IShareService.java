package com.ks.base.service;

import android.graphics.Bitmap;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.ks.base.entity.PreOrderInfo;

/**
 * 分享服务接口
 * 提供分享功能的统一入口，通过ARouter暴露
 */
public interface IShareService extends IProvider {
    
    /**
     * 分享文本
     * @param activity 当前Activity
     * @param text 分享的文本内容
     * @param onlyText 为true时不提供复制和强制图片选项
     */
    void shareText(FragmentActivity activity, String text, boolean onlyText);
    
    /**
     * 分享图片
     * @param activity 当前Activity
     * @param bitmap 要分享的图片
     */
    void shareImage(FragmentActivity activity, Bitmap bitmap);
    
    /**
     * 分享链接
     * @param activity 当前Activity
     * @param url 要分享的链接
     */
    void shareLink(FragmentActivity activity, String url);
    
    /**
     * 处理预下单逻辑
     * @param preOrderInfo 预下单信息
     * @return 是否处理成功
     */
    boolean handlePreOrder(PreOrderInfo preOrderInfo);
    
    /**
     * 检查是否安装了微信
     * @return 是否安装了微信
     */
    boolean isWeChatInstalled();

    /**
     * 发起微信登录授权
     * @return 微信是否接受了请求
     */
    boolean requestWeChatLogin();
}
