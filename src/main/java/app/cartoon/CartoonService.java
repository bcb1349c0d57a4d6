/*
 * Registered under a router path as the cartoon service implementation. It returns a new list
 * fragment for the legacy view and a new pager fragment for the current one, and its init does
 * nothing.
 */
package app.cartoon;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ks.base.service.ICartoonService;
import com.dorbeno.cartoon.ui.CartoonListFragment;
import com.dorbeno.cartoon.ui2.CartoonPagerFragment;

@Route(path = "/cartoon/service")
public class CartoonService implements ICartoonService {
    @Override
    public Fragment createLegacyCartoon() {

        return new CartoonListFragment();
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public Fragment createCartoon() {
        return new CartoonPagerFragment();
    }
}
