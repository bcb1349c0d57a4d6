package com.ks.base.service;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 卡通形象服务接口
 * <p>
 * 提供卡通形象功能的统一入口，通过ARouter暴露
 */
public interface ICartoonService extends IProvider {

    /**
     * 创建旧版卡通形象Fragment
     *
     * @return 卡通形象Fragment实例
     */
    Fragment createLegacyCartoon();

    /**
     * 创建卡通形象Fragment
     *
     * @return 卡通形象Fragment实例
     */
    Fragment createCartoon();
}
