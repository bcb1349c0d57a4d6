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
     * @param silent 是否静默检查，为true时不提示已是最新版本或检查失败
     */
    void checkUpgrade(FragmentActivity activity, boolean silent);

}
