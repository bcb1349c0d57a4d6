package com.ks.base.service;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 抠图服务接口
 * 提供图像抠图功能的统一入口，通过ARouter暴露
 */
public interface ICutoutService extends IProvider {

    /**
     * 清除所有模版缓存
     *
     * @return true表示已清除，false表示未能全部删除
     */
    boolean clearAllTemplates();

    /**
     * 创建抠图Fragment
     *
     * @param imageId 图片ID
     * @return 新创建的抠图Fragment实例
     */
    Fragment createCutoutFragment(int imageId);
}
