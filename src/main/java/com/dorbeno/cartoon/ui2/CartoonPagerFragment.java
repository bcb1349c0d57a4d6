/*
 * Shows the cartoons as swipeable full pages with a strip of titles above them, and a make button
 * that opens the select page for the current page. On start, the fragment gets the view model,
 * finds the views, wires the make button and then starts the load. Each non-null list from the
 * cartoonList observer replaces the cartoons field, which may then be shuffled, and the navigator
 * and pager adapter are rebuilt. That one list drives the title count and text, the page
 * fragments, and the make button's choice, so all three follow the same order.
 */
package com.dorbeno.cartoon.ui2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.ks.base.application.BaseFragment;
import com.ks.base.service.LoginRouter;
import com.ks.base.utils.PackageUtils;
import com.ks.base.utils.PagerIndicatorBinder;
import com.ks.base.utils.ToastUtils;
import com.ks.base.views.SelectableTextView;
import com.dorbeno.cartoon.R;
import com.dorbeno.cartoon.entity.CartoonEntity;
import com.dorbeno.cartoon.ui.CartoonSelectActivity;
import com.dorbeno.cartoon.vm.CartoonListViewModel;

import java.util.Collections;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class CartoonPagerFragment extends BaseFragment {

    /**
     * Null until the first non-null load arrives.
     */
    private List<CartoonEntity> cartoons;

    private MagicIndicator indicator;

    private View makeButton;

    private ViewPager2 viewPager;

    private CartoonListViewModel viewModel;
    private CommonNavigator commonNavigator;

    private void observeData() {
        showDefaultLoadingCancelable(true);
        viewModel.loadCartoons();
        viewModel.cartoonList.observe(this, list -> onCartoonsLoaded(list));
    }

    /**
     * A null list only dismisses the loading indicator and leaves the current pager unchanged.
     */
    private void onCartoonsLoaded(List<CartoonEntity> cartoons) {
        dismissLoading();
        if (cartoons == null) {
            return;
        }
        this.cartoons = cartoons;
        if (PackageUtils.shouldShuffleList()){
            // Shuffles in place the same list object the observer delivered, so the pages and
            // titles use the shuffled order.
            Collections.shuffle(this.cartoons);
        }
        // Runs on every delivered list and builds a new navigator and adapter each time.
        setupPager();
    }

    private void initViews() {
        indicator = (MagicIndicator) rootView.findViewById(R.id.cartoon_indicator);
        viewPager = (ViewPager2) rootView.findViewById(R.id.cartoon_viewpager);
        makeButton = rootView.findViewById(R.id.cartoon_make_btn);

        makeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager == null) {
                    return;
                }
                int currentItem = viewPager.getCurrentItem();
                // Ignores taps before loading finishes, and taps where the current index is past
                // the end of the list.
                if (cartoons == null || cartoons.size() <= currentItem) {
                    return;
                }
                CartoonEntity cartoon = cartoons.get(currentItem);
                if (cartoon == null) {
                    return;
                }
                openSelectPage(cartoon);
            }
        });
    }

    /**
     * Same gates as the list page. A logged-out user is routed to the login before the account
     * check runs.
     */
    private void openSelectPage(CartoonEntity cartoonEntity) {
        if (!LoginRouter.isLoggedIn()) {
            LoginRouter.showLogin(getActivity());
            return;
        }
        if (LoginRouter.isAccountAbnormal()) {
            ToastUtils.showLongToastRes(getActivity(), R.string.cartoon_safe_tip);
            return;
        }
        CartoonSelectActivity.startActivity(this, cartoonEntity);
    }

    private void setupPager() {
        commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return cartoons != null ? cartoons.size() : 0;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                CartoonEntity entity = cartoons.get(index);

                SelectableTextView titleView = new SelectableTextView(context);
                titleView.setText(entity.previewName);
                // Tapping a title moves the pager to that title's index.
                titleView.setOnClickListener(view -> selectPage(index,view));
                return titleView;
            }

            private void selectPage(int index, View view) {
                viewPager.setCurrentItem(index);
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                return null;
            }
        });

        indicator.setNavigator(commonNavigator);
        // Links the title strip to the pager so the two stay in step.
        PagerIndicatorBinder.bindViewPager(indicator, viewPager);

        FragmentStateAdapter adapter = new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                CartoonEntity entity = cartoons.get(position);
                return entity != null ? CartoonPageFragment.newInstance(entity) : null;
            }

            @Override
            public int getItemCount() {
                if (cartoons != null) {
                    return cartoons.size();
                }
                return 0;
            }

            @Override
            public boolean containsItem(long itemId) {
                return false;
            }

            @Override
            public long getItemId(int position) {
                // Keeps the default item id, which is the position.
                return super.getItemId(position);
            }
        };

        viewPager.setAdapter(adapter);
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // The view model is scoped to this fragment.
        viewModel = new ViewModelProvider(this).get(CartoonListViewModel.class);
        initViews();
        observeData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cartoon_fragment2;
    }

}
