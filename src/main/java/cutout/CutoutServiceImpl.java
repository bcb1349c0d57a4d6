/*
 * Routed implementation of ICutoutService, registered at /cutout/service, that keeps no state. It
 * builds the cutout tab fragment for a channel id and passes template clearing to TemplateFiles.
 */
package cutout;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ks.base.service.ICutoutService;
import com.ks.cutout.ui.CutoutTabFragment;

/**
 * @Desc: 抠图服务提供类
 * */
@Route(path = "/cutout/service")
public class CutoutServiceImpl implements ICutoutService {
    @Override
    public void init(Context context) {
    }

    @Override
    public Fragment createCutoutFragment(int channelId) {
        return CutoutTabFragment.newInstance(channelId);
    }


    @Override
    public boolean clearAllTemplates() {
        return TemplateFiles.clearAllTemplates();
    }


}
