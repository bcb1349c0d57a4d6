/*
 * Implements the IGalbeRioService calls: starting this module's activities, creating its fragments
 * and clearing its template cache.
 */
package com.ks.galberio;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ks.base.service.IGalbeRioService;
import com.ks.galberio.ui.DakaCamNewerGuideActivity;
import com.ks.galberio.ui.WallPaperListActivity;
import com.ks.galberio.ui.GalbeRioFragment;
import com.ks.galberio.ui.WorkListFragment;

/**
 * ARouter exposes this implementation under /galbeRio/service.
 */
@Route(path = "/galbeRio/service")
public class GalbeRioServiceImpl implements IGalbeRioService {

    @Override
    public void openGalbeRio(FragmentActivity fragmentActivity) {
        // A null or finishing activity makes the call do nothing, with no error reported to the
        // caller; openWallPaperList uses the same guard.
        if (fragmentActivity != null && !fragmentActivity.isFinishing()) {
            fragmentActivity.startActivity(new Intent(fragmentActivity, DakaCamNewerGuideActivity.class));
        }
    }

    @Override
    public void openWallPaperList(FragmentActivity fragmentActivity) {
        if (fragmentActivity != null && !fragmentActivity.isFinishing()) {
            fragmentActivity.startActivity(new Intent(fragmentActivity, WallPaperListActivity.class));
        }
    }

    @Override
    public void resetGalbeRio() {
        // getInstance creates the cache when it is absent, so this check always passes. Only
        // TemplateCache is cleared here, not WallPaperCache or GalbeRioSession.
        if (TemplateCache.getInstance() != null) {
            TemplateCache.getInstance().clearAll();
        }
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public Fragment getGalbeRioFragment() {
        // Each call builds a new fragment; nothing is reused between calls.
        return new WorkListFragment();
    }

    @Override
    public Fragment createGalbeRioFragment(int style) {
        return GalbeRioFragment.newInstance(style);
    }
}
