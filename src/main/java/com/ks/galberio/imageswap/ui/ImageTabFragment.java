/*
 * Hosts a tab strip and a ViewPager2 with one ImageListFragment page per channel tab, taken from a
 * channel config that VideoChannelViewModel loads. initViews(Bundle) finds the views, installs
 * navigator and pager adapters that both size themselves from getTabs, then requests the config.
 * The tab list starts empty, so both adapters report no items until applyConfig swaps in the
 * loaded list, notifies both and jumps to the tab for the channel argument. Pager item ids are
 * channel ids, while currentFragment and currentTab follow page selection. A failed load shows an
 * error layout whose retry reloads the config, and onIndexChanged lets callers switch channel.
 */
package com.ks.galberio.imageswap.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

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
import com.ks.galberio.R;
import com.ks.galberio.imageswap.vm.VideoChannelViewModel;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class ImageTabFragment extends BaseFragment implements OnIndexChangedListener {

    /**
     * The channel id only picks the initial tab once the config arrives; 0 leaves the pager on its
     * first page.
     */
    public static ImageTabFragment newInstance(int channelId) {
        ImageTabFragment fragment = new ImageTabFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TAB_CHANNEL_ID, channelId);
        fragment.setArguments(bundle);
        return fragment;
    }

    protected ViewPager2 viewPager;
    /**
     * Both fields are first set in createFragment and then replaced on every page selection.
     */
    protected Fragment currentFragment;
    protected BaseChannelTab currentTab;
    protected CommonNavigator navigator;
    private View errorLayout;
    private int channelId;

    private MagicIndicator magicIndicator;
    private static final String TAB_CHANNEL_ID = "tab_channel_id";
    private VideoChannelViewModel viewModel;
    // 标签列表
    private List<BaseChannelTab> tabs = new ArrayList<>();

    /**
     * Returns the index of the first tab with the given channel, or 0 when there are no tabs or no
     * match, so an unknown channel falls back to the first tab.
     */
    private int findTabPosition(int channelId) {
        List<BaseChannelTab> tabs = getTabs();
        if (tabs == null || tabs.isEmpty()) {
            return 0;
        }
        for (int i = 0; i < tabs.size(); i++) {
            BaseChannelTab tab = tabs.get(i);
            if (tab.channelId == channelId) {
                return i;
            }
        }
        return 0;
    }

    private void applyConfig(@Nullable BaseChannelConfig config) {
        try {
            // The list is compared by reference, so the same list object is not applied twice. A
            // config that fails any of these checks, or an exception while notifying, falls
            // through to the error layout.
            if (config != null && config.list != null && !config.list.isEmpty() && getTabs() != config.list) {
                tabs = config.list;
                // Both adapters must be notified because both read their counts from getTabs.
                viewPager.getAdapter().notifyDataSetChanged();
                magicIndicator.getNavigator().notifyDataSetChanged();
                if (channelId > 0) {
                    int position = findTabPosition(channelId);
                    viewPager.setCurrentItem(position);
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        errorLayout.setVisibility(View.VISIBLE);
    }

    private void initViews() {
        magicIndicator = rootView.findViewById(R.id.main_magicIndicator);
        viewPager = rootView.findViewById(R.id.main_viewPager);
        errorLayout = rootView.findViewById(R.id.empty_error_layout);
        rootView.<TextView>findViewById(R.id.empty_error_retry).setOnClickListener(this::onRetry);
        if (getArguments() != null) {
            channelId = getArguments().getInt(TAB_CHANNEL_ID);
        }
    }

    private void onRetry(View view) {
        if (viewModel != null) {
            errorLayout.setVisibility(View.GONE);
            showDefaultLoadingCancelable(true);
            viewModel.loadChannelConfig();
        }
    }

    private void onConfigChanged(BaseChannelConfig config) {
        dismissLoading();
        if (config != null) {
            errorLayout.setVisibility(View.GONE);
            applyConfig(config);
        } else {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The load starts before observing, but LiveData hands an observer its latest value once
     * active, so an early result is still delivered to onConfigChanged.
     */
    private void bindViewModel() {
        showDefaultLoadingCancelable(true);
        viewModel.loadChannelConfig();
        viewModel.channelConfig.observe(this, this::onConfigChanged);
    }

    private void setupIndicatorAndPager() {
        navigator = new CommonNavigator(getContext());
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return ImageTabFragment.this.getTabs().size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Returning null means the strip draws no indicator line under the selected title.
                return null;
            }

            @Override
            public IPagerTitleView getTitleView(final Context context, final int index) {
                final BaseChannelTab tab = ImageTabFragment.this.getTabs().get(index);
                final SelectableTextView titleView = new SelectableTextView(context);
                titleView.setText(tab.channelName);
                titleView.setOnClickListener(view -> onTitleClick(index, view));
                // The icon is set as the title's left drawable from onLoadStarted, and a failed
                // load leaves the title as text only.
                if (!TextUtils.isEmpty(tab.icon)) {
                    GlideImageLoader.loadDrawableAsync(context, tab.icon, new ImageLoadCallback() {
                        @Override
                        public void onLoadStarted(Drawable resource) {
                            titleView.setLeftIcon(resource);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                        }
                    });
                }
                return titleView;
            }

            private void onTitleClick(int index, View view) {
                viewPager.setCurrentItem(index);
            }
        });
        magicIndicator.setNavigator(navigator);
        // 指示器与 viewPager 联动
        PagerIndicatorBinder.bindViewPager(magicIndicator, viewPager);
        // Keeps up to four pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public boolean containsItem(long itemId) {
                for (BaseChannelTab tab : getTabs()) {
                    if (tab.channelId == itemId) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public long getItemId(int position) {
                // Positions outside the list fall back to the default position-based id.
                if (getTabs() == null || position >= getTabs().size()) {
                    return super.getItemId(position);
                }
                return getTabs().get(position).channelId;
            }

            @Override
            public int getItemCount() {
                return getTabs().size();
            }

            @Override
            public Fragment createFragment(int position) {
                final BaseChannelTab tab = getTabs().get(position);
                Fragment fragment = tab != null ? ImageListFragment.newInstance(tab.channelId) : null;
                // Until a page is selected, the first fragment and tab created stand as the
                // current ones.
                if (currentFragment == null) {
                    currentFragment = fragment;
                }
                if (currentTab == null) {
                    currentTab = ImageTabFragment.this.getTabs().get(position);
                }
                return fragment;
            }
        });

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // 切换页面时同时更新当前显示的 Fragment 和 当前显示的标签信息
                currentFragment = getChildFragmentManager().findFragmentByTag("f" + viewPager.getAdapter().getItemId(position));
                currentTab = ImageTabFragment.this.getTabs().get(position);
            }
        });
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(this).get(VideoChannelViewModel.class);
        initViews();
        setupIndicatorAndPager();
        bindViewModel();
    }

    @Override
    public void onIndexChanged(int channelId) {
        // The switch is posted so it runs after the current layout pass, and it is skipped when
        // the pager is already on that index; an unknown channel maps to index 0.
        int index = findTabPosition(channelId);
        if (viewPager != null && viewPager.getCurrentItem() != index) {
            viewPager.post(() -> selectTab(index));
        }
    }

    private void selectTab(int index) {
        try {
            // Any exception from changing the page is printed and otherwise ignored.
            viewPager.setCurrentItem(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<BaseChannelTab> getTabs() {
        return tabs;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.image_fragment_face;
    }
}
