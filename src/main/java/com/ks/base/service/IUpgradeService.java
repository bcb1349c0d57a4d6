package com.ks.base.service;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * 版本更新服务接口
 * 提供版本更新相关功能的统一入口，通过ARouter暴露
 */
public interface IUpgradeService extends IProvider {

    /**
     * 检查版本更新
     * @param activity 当前Activity
     * @param isForce 是否强制检查版本更新
     */
    void checkUpgrade(FragmentActivity activity, boolean isForce);

}
