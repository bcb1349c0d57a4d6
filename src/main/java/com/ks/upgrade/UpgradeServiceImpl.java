/*
 * Upgrade service registered with ARouter under /upgrade/service; checkUpgrade passes straight to
 * UpgradeChecker with the same silent flag, and init needs no setup.
 */
package com.ks.upgrade;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ks.base.service.IUpgradeService;

@Route(path = "/upgrade/service")
public class UpgradeServiceImpl implements IUpgradeService {

	@Override
	public void checkUpgrade(FragmentActivity activity, boolean silent) {

		UpgradeChecker.checkUpgrade(activity, silent);
	}

	@Override
	public void init(Context context) {

	}
}
