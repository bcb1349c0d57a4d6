/*
 * Shows a row of channel tabs above a ViewPager2 with one CutoutTemplateListFragment page per
 * channel. initViews finds the views, builds the navigator and pager adapters, then asks
 * CutoutTemplateViewModel for the channel config. When the config arrives, applyConfig swaps in
 * the new tab list and tells both adapters to redraw. Both adapters read the same channelTabs list
 * through getTabs, so replacing it must be followed by notifying both. A page-change callback
 * keeps currentFragment and selectedTab on the visible page, and onIndexChanged lets other code
 * switch tabs by channel id.
 */
package com.ks.cutout.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.ks.base.application.BaseFragment;
import com.ks.base.entity.BaseChannelConfig;
import com.ks.base.entity.BaseChannelTab;
import com.ks.base.utils.GlideImageLoader;
import com.ks.base.utils.ImageLoadCallback;
import com.ks.base.utils.PagerIndicatorBinder;
import com.ks.base.views.OnIndexChangedListener;
import com.ks.base.views.SelectableTextView;
import com.ks.cutout.R;
import com.ks.cutout.viewmodel.CutoutTemplateViewModel;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class CutoutTabFragment extends BaseFragment implements OnIndexChangedListener {
    /**
     * Argument key written by newInstance and read in initView into initialChannelId.
     */
    private static final String KEY_TAB_CHANNEL_ID = "tab_channel_id";
    private MagicIndicator magicIndicator;
    protected ViewPager2 viewPager;
    protected Fragment currentFragment;
    protected BaseChannelTab selectedTab;
    private List<BaseChannelTab> channelTabs = new ArrayList<>();
    protected CommonNavigator commonNavigator;
    private CutoutTemplateViewModel viewModel;
    private View errorLayout;
    /**
     * Channel to select after the first config load; it stays 0 without arguments, and only values
     * above 0 cause a jump, so 0 or less leaves the pager on its first tab.
     */
    private int initialChannelId;

    public static CutoutTabFragment newInstance(int channelId) {
        CutoutTabFragment fragment = new CutoutTabFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_TAB_CHANNEL_ID, channelId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dakacam_cut_fragment_list;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // The ViewModel is scoped to this fragment, so the config request and its LiveData live as
        // long as this tab host.
        viewModel = new ViewModelProvider(this).get(CutoutTemplateViewModel.class);
        initView();
        // Order matters: setupNavigatorAndPager uses the views found in initView, and
        // observeConfig runs last so both adapters exist before onConfigLoaded calls
        // notifyDataSetChanged on them.
        setupNavigatorAndPager();
        observeConfig();
    }

    private void initView() {
        magicIndicator = rootView.findViewById(R.id.cutout_magicIndicator);
        viewPager = rootView.findViewById(R.id.cutout_viewPager);
        errorLayout = rootView.findViewById(R.id.empty_error_layout);
        View retryButton = rootView.findViewById(R.id.empty_error_retry);
        retryButton.setOnClickListener(this::onRetryClick);
        if (getArguments() != null) {
            initialChannelId = getArguments().getInt(KEY_TAB_CHANNEL_ID);
        }
    }

    private void observeConfig() {
        // The loading dialog is shown before the request and dismissed in onConfigLoaded. A value
        // posted before observe is called still reaches the observer once it is active, because
        // LiveData hands the latest value to new observers.
        showDefaultLoadingCancelable(true);
        viewModel.loadChannelConfig();
        viewModel.channelConfig.observe(this, this::onConfigLoaded);
    }

    private void onRetryClick(View v) {
        // Retry reuses the observer registered in observeConfig, so it only hides the error view,
        // shows loading and asks for the config again.
        if (viewModel != null) {
            errorLayout.setVisibility(View.GONE);
            showDefaultLoadingCancelable(true);
            viewModel.loadChannelConfig();
        }
    }

    /**
     * A null config is treated as a failed load and shows the error layout with its retry button.
     */
    private void onConfigLoaded(BaseChannelConfig config) {
        dismissLoading();
        if (config != null) {
            errorLayout.setVisibility(View.GONE);
            applyConfig(config);
        } else {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    private void applyConfig(BaseChannelConfig config) {
        if (config != null) {
            try {
                // Tabs are swapped only for a non-empty list that is a different object from the
                // current one. A null, empty or identical list falls through to the error layout
                // below.
                if (config.list != null && !config.list.isEmpty() && getTabs() != config.list) {
                    channelTabs = config.list;
                    viewPager.getAdapter().notifyDataSetChanged();
                    magicIndicator.getNavigator().notifyDataSetChanged();
                    // Example: initialChannelId 7 with tab ids [3, 7, 9] selects position 1; an id
                    // not in the list selects position 0.
                    if (initialChannelId > 0) {
                        int position = findTabPosition(initialChannelId);
                        viewPager.setCurrentItem(position);
                    }
                    return;
                }
            } catch (Exception e) {
                // Any exception while notifying the adapters or moving the pager ends in the error
                // layout below, not a crash.
                e.printStackTrace();
            }
        }
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Linear scan that returns the first tab with a matching channelId. A null or empty list, or
     * no match, gives 0, so an unknown id always lands on the first tab.
     */
    private int findTabPosition(int channelId) {
        List<BaseChannelTab> tabs = getTabs();
        if (tabs == null || tabs.isEmpty()) {
            return 0;
        }
        for (int i = 0; i < tabs.size(); i++) {
            BaseChannelTab tab = tabs.get(i);
            if (tab != null && tab.channelId == channelId) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Wraps setCurrentItem so that a failure in a posted page switch is logged rather than thrown
     * from the message loop.
     */
    private void setPageSafely(int position) {
        try {
            viewPager.setCurrentItem(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupNavigatorAndPager() {
        commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            private void onTabClick(int position, View v) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public int getCount() {
                // Counts come from the live tab list, so after applyConfig the navigator's
                // notifyDataSetChanged rebuilds one title per tab.
                return getTabs() != null ? getTabs().size() : 0;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                // Each title shows the channel name and moves the pager to its index when tapped.
                // When the tab has an icon URL, the drawable passed to onLoadStarted is set as the
                // title's left icon.
                BaseChannelTab tab = getTabs().get(index);
                SelectableTextView titleView = new SelectableTextView(context);
                titleView.setText(tab.channelName);
                titleView.setOnClickListener(v -> onTabClick(index, v));
                if (!TextUtils.isEmpty(tab.icon)) {
                    GlideImageLoader.loadDrawableAsync(context, tab.icon, new ImageLoadCallback() {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            titleView.setLeftIcon(placeholder);
                        }

                        @Override
                        public void onLoadFailed(Drawable error) {
                        }
                    });
                }
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                return null;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        PagerIndicatorBinder.bindViewPager(magicIndicator, viewPager);
        // Keeps up to four pages on each side of the current one alive, so nearby channel lists
        // keep their state while the user swipes.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                // Each page is built from the channelId of its tab. The first fragment and tab
                // created are kept as current until onPageSelected replaces them.
                BaseChannelTab tab = getTabs().get(position);
                CutoutTemplateListFragment fragment = null;
                if (tab != null) {
                    fragment = CutoutTemplateListFragment.newInstance(tab.channelId);
                }
                if (currentFragment == null) {
                    currentFragment = fragment;
                }
                if (selectedTab == null) {
                    selectedTab = getTabs().get(position);
                }
                return fragment;
            }

            @Override
            public int getItemCount() {
                return getTabs() != null ? getTabs().size() : 0;
            }

            @Override
            public long getItemId(int position) {
                // Item ids are channel ids rather than positions, so when a new tab list replaces
                // the old one, fragments of channels that stay are kept. containsItem must agree
                // with this so that pages of channels that left the list are removed.
                if (getTabs() != null && position < getTabs().size()) {
                    return getTabs().get(position).channelId;
                }
                return super.getItemId(position);
            }

            @Override
            public boolean containsItem(long itemId) {
                for (BaseChannelTab tab : getTabs()) {
                    if (tab.channelId == itemId) {
                        return true;
                    }
                }
                return false;
            }
        });
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // FragmentStateAdapter tags its fragments as "f" + item id
                currentFragment = getChildFragmentManager().findFragmentByTag("f" + viewPager.getAdapter().getItemId(position));
                // selectedTab is refreshed together with currentFragment so both point at the same
                // page.
                selectedTab = getTabs().get(position);
            }
        });
    }

    private List<BaseChannelTab> getTabs() {
        return channelTabs;
    }

    @Override
    public void onIndexChanged(int channelId) {
        // Example: channel 9 in tabs [3, 7, 9] gives position 2; nothing happens if the pager
        // already shows it. The switch is posted so it runs after the current layout or callback
        // pass finishes.
        int position = findTabPosition(channelId);
        if (viewPager != null && viewPager.getCurrentItem() != position) {
            viewPager.post(() -> setPageSafely(position));
        }
    }
}
