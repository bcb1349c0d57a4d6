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
     * @param isMoment 是否分享到朋友圈
     */
    void shareText(FragmentActivity activity, String text, boolean isMoment);
    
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
     * 检查分享功能是否可用
     * @return 是否可用
     */
    boolean isShareAvailable();

    /**
     * 检查是否安装了微信
     * @return 是否安装了微信
     */
    boolean isWeChatInstalled();
}
