/*
 * Provides the image face-swap fragments through IImageService and registers the class with
 * ARouter under a route path, so callers can look it up without a direct class reference.
 * getImageFragment builds a new WorkListFragment on every call.
 */
package galberio;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ks.base.service.IImageService;
import com.ks.galberio.imageswap.ui.ImageListFragment;
import com.ks.galberio.imageswap.ui.ImageTabFragment;
import com.ks.galberio.imageswap.ui.WorkListFragment;

@Route(path = "/imageFace/service")
public class ImageServiceImpl implements IImageService {
    @Override
    public Fragment getImageFragment() {
        return new WorkListFragment();
    }

    @Override
    public Fragment createImageFragment(int type) {
        return ImageListFragment.newInstance(type);
    }

    @Override
    public Fragment createImageFragmentByType(int position) {
        return ImageTabFragment.newInstance(position);
    }

    @Override
    public void release() {
        // Empties the shared singleton's maps so that no cached lists, positions or counters carry
        // over.
        ImageEntityCache.getInstance().clear();
    }

    @Override
    public void init(Context context) {

    }
}
