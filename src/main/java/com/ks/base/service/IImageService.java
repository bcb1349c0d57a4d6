package com.ks.base.service;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 图像处理服务接口
 * 提供图像处理功能的统一访问入口，通过ARouter暴露
 */
public interface IImageService extends IProvider {

    /**
     * 创建图像处理Fragment
     *
     * @param imageId 图像ID
     * @return 图像处理Fragment实例
     */
    Fragment createImageFragment(int imageId);

    /**
     * 根据类型创建图像处理Fragment
     *
     * @param type 类型标识
     * @return 图像处理Fragment实例
     */
    Fragment createImageFragmentByType(int type);

    /**
     * 释放图像处理服务
     */
    void release();

    /**
     * 获取图像处理Fragment
     *
     * @return 图像处理Fragment实例
     */
    Fragment getImageFragment();
}
