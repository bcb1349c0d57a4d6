package com.ks.base.service;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 自定义风格服务接口
 * <p>
 * 提供自定义风格功能的统一入口，通过ARouter暴露
 */
public interface ICustomService extends IProvider {

    /**
     * 获取自定义风格Fragment
     *
     * @return 自定义风格Fragment实例
     */
    Fragment getCustomFragment();

    /**
     * Asks the server for an unfinished order and polls it when there is one. release stops the
     * polling.
     */
    void pollMakingOrder();

    void release();

    void openCustomPage(FragmentActivity activity);
}
