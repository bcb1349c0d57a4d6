package com.ks.base.service;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 换脸服务接口
 * 提供换脸功能的统一入口，通过ARouter暴露
 */
public interface IGalbeRioService extends IProvider {

    /**
     * 创建换脸Fragment
     *
     * @param imageId 图片ID
     * @return 新创建的换脸Fragment实例
     */
    Fragment createGalbeRioFragment(int imageId);

    /**
     * 打开换脸功能页面
     *
     * @param activity 当前Activity
     */
    void openGalbeRio(FragmentActivity activity);

    /**
     * 打开壁纸列表页面
     *
     * @param activity 当前Activity
     */
    void openWallPaperList(FragmentActivity activity);

    /**
     * 重置换脸功能
     */
    void resetGalbeRio();

    /**
     * 获取换脸Fragment
     *
     * @return 换脸Fragment实例
     */
    Fragment getGalbeRioFragment();
}
