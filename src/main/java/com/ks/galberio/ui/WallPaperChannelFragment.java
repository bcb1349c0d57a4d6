/*
 * Shows a row of channel title tabs over a ViewPager2, with each page a WallPaperListFragment for
 * one channel. The tabPosition argument picks the channel type requested from
 * WallPaperChannelViewModel: position 0 asks for type 2, anything else for type 1. A positive
 * tabPosition is also matched against channel ids to preselect a page. When channelLiveData emits,
 * the tabs list is replaced and both the title navigator and the pager adapter are notified, and
 * both read it only through getTabs(). A page-change callback keeps currentFragment and currentTab
 * in step with the selected page.
 */
package com.ks.galberio.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.ks.base.application.BaseFragment;
import com.ks.base.service.AppServiceHelper;
import com.ks.base.utils.PagerIndicatorBinder;
import com.ks.base.views.OnIndexChangedListener;
import com.ks.base.views.SelectableTextView;
import com.ks.galberio.R;
import com.ks.galberio.entity.DakaCamChannelTab;
import com.ks.galberio.entity.WallPaperChannelEntity;
import com.ks.galberio.viewmodel.WallPaperChannelViewModel;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class WallPaperChannelFragment extends BaseFragment implements OnIndexChangedListener {
    private static final String TAB_POSITION_KEY = "tab_position";

    private static final int TYPE_SECONDARY = 1;
    private static final int TYPE_PRIMARY = 2;

    // Data section
    private int tabPosition;
    /**
     * Starts empty, so both adapters report zero items before the first response.
     */
    private List<DakaCamChannelTab> tabs = new ArrayList<>();
    protected CommonNavigator navigator;
    /**
     * Set by the first createFragment call, then by each onPageSelected.
     */
    protected Fragment currentFragment;
    protected DakaCamChannelTab currentTab;
    private WallPaperChannelViewModel viewModel;

    // UI section
    private MagicIndicator magicIndicator;
    protected ViewPager2 viewPager;
    /**
     * Shown for a null response or an empty channel list.
     */
    private View emptyErrorLayout;


    private void initViews() {
        magicIndicator = (MagicIndicator) rootView.findViewById(R.id.main_magicIndicator);
        viewPager = (ViewPager2) rootView.findViewById(R.id.main_viewPager);
        emptyErrorLayout = rootView.findViewById(R.id.empty_error_layout);
        ((TextView) rootView.findViewById(R.id.empty_error_retry)).setOnClickListener(this::onRetryClick);
    }

    public static WallPaperChannelFragment newInstance(int tabPosition) {
        WallPaperChannelFragment fragment = new WallPaperChannelFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TAB_POSITION_KEY, tabPosition);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onIndexChanged(int index) {
    }

    private void loadData() {
        showDefaultLoadingCancelable(true);
        // 下载数据
        viewModel.loadChannel(tabPosition==0? TYPE_PRIMARY : TYPE_SECONDARY);

        // 设置数据观察者
        viewModel.channelLiveData.observe(this, this::onChannelsChanged);
    }

    private void handleChannelList(WallPaperChannelEntity response) {
        // 空数据校验
        if (response.list == null || response.list.isEmpty()) {
            emptyErrorLayout.setVisibility(View.VISIBLE);
            return;
        }
        emptyErrorLayout.setVisibility(View.GONE);

        // 防止重复数据
        List<DakaCamChannelTab> tabs = getTabs();
        // This is a reference comparison, so re-emitting the very same list instance skips the
        // refresh.
        if (tabs == response.list) return;

        try {
            // 更新标签数据并刷新
            this.tabs = response.list;
            if (viewPager.getAdapter() != null) {
                // Because item ids are channel ids, FragmentStateAdapter keeps the fragments of
                // channels that remain and drops the others.
                viewPager.getAdapter().notifyDataSetChanged(); // 刷新ViewPager2子视图内容
            }
            magicIndicator.getNavigator().notifyDataSetChanged();

            // 定位到对应的Fragment
            if (tabPosition > 0) {
                int currentIndex = findTabIndex(tabPosition);
                viewPager.setCurrentItem(currentIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initMagicIndicatorAndPager() {
        // 1. 配置磁导航器标题
        navigator = new CommonNavigator(getContext());
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return getTabs() != null ? getTabs().size() : 0;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                DakaCamChannelTab channel = getTabs().get(index);
                final SelectableTextView titleView = new SelectableTextView(context);
                titleView.setSelectedColor(Color.parseColor("#3e7f86"));
                titleView.setNormalColor(Color.parseColor("#FFD9D9D9"));
                titleView.setText(channel.channelName);
                // Tapping a title selects the matching pager page.
                titleView.setOnClickListener(v -> onTabClick(index, v));
                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Returning null draws no indicator under the titles.
                return null;
            }

            private void onTabClick(int index, View v) {
                viewPager.setCurrentItem(index);
            }
        });
        magicIndicator.setNavigator(navigator);

        // 2. 绑定ViewPager2
        PagerIndicatorBinder.bindViewPager(magicIndicator, viewPager);
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                DakaCamChannelTab channel = getTabs().get(position);
                WallPaperListFragment listFragment = null;
                if (channel != null) {
                    int type = tabPosition==0? TYPE_PRIMARY : TYPE_SECONDARY;
                    listFragment = WallPaperListFragment.newInstance(channel.channelId, type);
                }
                // Until the first onPageSelected, the first fragment and tab created are treated
                // as current.
                if (currentFragment == null) {
                    currentFragment = listFragment;
                }
                if (currentTab == null) {
                    currentTab = getTabs().get(position);
                }
                return listFragment;
            }

            @Override
            public int getItemCount() {
                return getTabs() != null ? getTabs().size() : 0;
            }

            @Override
            public long getItemId(int position) {
                // Each page's id is its channelId, which also forms the fragment tag "f" + id read
                // in onPageSelected.
                if (getTabs() != null && position < getTabs().size()) {
                    return getTabs().get(position).channelId;
                }
                return super.getItemId(position);
            }

            @Override
            public boolean containsItem(long itemId) {
                // Reports whether a saved fragment's id still belongs to a current channel.
                for (DakaCamChannelTab tab : getTabs()) {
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
                // FragmentStateAdapter 以 "f" + itemId 作为 Fragment 的 tag
                currentFragment = getChildFragmentManager().findFragmentByTag("f" + viewPager.getAdapter().getItemId(position));
                if (getTabs() != null) {
                    currentTab = getTabs().get(position);
                }
            }
        });
    }

    private int findTabIndex(int targetId) {
        List<DakaCamChannelTab> list = getTabs();
        // Index 0 is the fallback both for an empty list and for a missing id.
        if (list == null || list.isEmpty()) return 0;

        // 遍历查找
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).channelId == targetId) {
                return i;  // 找到目标，返回下标
            }
        }
        return 0;  // 没找到，返回默认0
    }

    private void onChannelsChanged(WallPaperChannelEntity response) {
        // Closes the loading dialog opened by loadData or onRetryClick on every emission, whether
        // it succeeds or fails.
        dismissLoading();
        if (response != null) {
            emptyErrorLayout.setVisibility(View.GONE);
            handleChannelList(response);
        } else {
            emptyErrorLayout.setVisibility(View.VISIBLE);
        }
    }

    // 重跑按钮事件
    private void onRetryClick(View v) {
        // Re-requests the same channel type as loadData. requestConfig runs whether or not the
        // ViewModel exists.
        if (viewModel != null) {
            emptyErrorLayout.setVisibility(View.GONE);
            showDefaultLoadingCancelable(true);
            viewModel.loadChannel(tabPosition==0? TYPE_PRIMARY : TYPE_SECONDARY);
        }
        AppServiceHelper.requestConfig();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_wall_paper_channel;
    }

    /**
     * The order matters here: views are found first because the navigator and pager setup use
     * them, and loadData comes last, once both adapters are in place.
     */
    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // 参数初始化
        if (getArguments() != null) {
            // A missing argument leaves 0, which requests type 2 and skips preselection.
            tabPosition = getArguments().getInt(TAB_POSITION_KEY);
        }

        // 创建并设置ViewModel
        viewModel = new ViewModelProvider(this).get(WallPaperChannelViewModel.class);

        // 初始化视图
        initViews();

        // 初始化磁导航器、ViewPager2
        initMagicIndicatorAndPager();

        // 加载数据
        loadData();

    }

    private List<DakaCamChannelTab> getTabs() {
        // The live field is returned, so the adapters always see the list most recently set by
        // handleChannelList.
        return tabs;
    }
}
