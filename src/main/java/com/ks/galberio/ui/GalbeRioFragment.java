/*
 * Shows a paged list of template channels: a title strip at the top, a ViewPager2 with one
 * TemplateListFragment per channel, a horizontal row of "special" items, an error layout with
 * retry, and a VIP button. The view model's channel LiveData drives the UI: each delivered entity
 * replaces the channelTabs list, and both the pager adapter and the title navigator read that same
 * list for counts, titles, fragment creation and item ids. If a channel id was passed to
 * newInstance, the pager jumps to that channel once channels arrive. Page selection keeps
 * currentFragment and selectedTab in step with the visible page.
 */
package com.ks.galberio.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ks.base.application.BaseFragment;
import com.ks.base.router.RouteNavigator;
import com.ks.base.router.RouteRequest;
import com.ks.base.service.AppServiceHelper;
import com.ks.base.service.LoginRouter;
import com.ks.base.service.PayRouter;
import com.ks.base.utils.DimensionUtils;
import com.ks.base.utils.GlideImageLoader;
import com.ks.base.utils.ImageLoadCallback;
import com.ks.base.utils.PagerIndicatorBinder;
import com.ks.base.views.OnIndexChangedListener;
import com.ks.base.views.PaddingItemDecoration;
import com.ks.base.views.SelectableTextView;
import com.ks.galberio.R;
import com.ks.galberio.adapter.VideoSpecialAdapter;
import com.ks.galberio.entity.BaseSpecialEntity;
import com.ks.galberio.entity.DakaCamChannelEntity;
import com.ks.galberio.entity.DakaCamChannelTab;
import com.ks.galberio.viewmodel.GalberioChannelViewModel;
import com.syridor.common.ApplicationHolder;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class GalbeRioFragment extends BaseFragment implements OnIndexChangedListener {
    /**
     * Argument key that carries the channel to show first, from newInstance to initViews.
     */
    private static final String ARG_TAB_CHANNEL_ID = "tab_channel_id";

    protected ViewPager2 viewPager;
    /**
     * Set to the first fragment the pager creates, then to the fragment found for each selected
     * page.
     */
    protected Fragment currentFragment;
    /**
     * Set to the tab of the first created page, then replaced on each page selection.
     */
    protected DakaCamChannelTab selectedTab;
    protected CommonNavigator commonNavigator;
    private MagicIndicator magicIndicator;
    private View emptyLayout;
    private RecyclerView topicList;

    private VideoSpecialAdapter specialAdapter;
    /**
     * Shared by the navigator adapter and the pager adapter. It is replaced as a whole by
     * renderChannels and never edited in place.
     */
    private List<DakaCamChannelTab> channelTabs = new ArrayList<>();
    /**
     * Stays 0 when no arguments were set, and a value of 0 or less means no jump to a preset
     * channel.
     */
    private int initialChannelId;
    private GalberioChannelViewModel viewModel;

    public static GalbeRioFragment newInstance(int channelId) {
        GalbeRioFragment fragment = new GalbeRioFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TAB_CHANNEL_ID, channelId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dakacam_fragment_face_swap;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // The channel id must be read before observeViewModel, because renderChannels uses it as
        // soon as the first channel entity is delivered.
        if (getArguments() != null) {
            initialChannelId = getArguments().getInt(ARG_TAB_CHANNEL_ID);
        }
        viewModel = new ViewModelProvider(this).get(GalberioChannelViewModel.class);
        findViews();
        setupIndicatorAndPager();
        observeViewModel();
    }

    private void setupIndicatorAndPager() {
        commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The count must match the pager's getItemCount so that title positions line up
                // with pages.
                if (getChannelTabs() != null) {
                    return getChannelTabs().size();
                }
                return 0;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // No indicator view is supplied, so only the title views mark the selected tab.
                return null;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                DakaCamChannelTab tabEntity = getChannelTabs().get(position);
                final SelectableTextView textView = new SelectableTextView(context);
                textView.setText(tabEntity.channelName);
                textView.setOnClickListener(v -> onTabClick(position, v));
                // The icon loads only when a URL is present. The drawable is set as the title's
                // left icon from the onLoadStarted callback, and a failed load leaves the title
                // without an icon.
                if (!TextUtils.isEmpty(tabEntity.icon)) {
                    GlideImageLoader.loadDrawableAsync(context, tabEntity.icon, new ImageLoadCallback() {
                        @Override
                        public void onLoadStarted(Drawable drawable) {
                            textView.setLeftIcon(drawable);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                        }
                    });
                }
                return textView;
            }

            // Only moves the pager, and the binder below ties the pager's position back to the
            // indicator.
            private void onTabClick(int position, View v) {
                viewPager.setCurrentItem(position);
            }
        });
        magicIndicator.setNavigator(this.commonNavigator);
        PagerIndicatorBinder.bindViewPager(magicIndicator, viewPager);
        // Keeps up to four pages on each side of the current one alive, so nearby channel lists
        // are not rebuilt on each swipe.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new FragmentStateAdapter(GalbeRioFragment.this) {

            // This has to agree with getItemId. After notifyDataSetChanged, FragmentStateAdapter
            // keeps a fragment only if its id (a channelId) is still in the new tab list, and it
            // removes the fragments of channels that are gone.
            @Override
            public boolean containsItem(long itemId) {
                for (DakaCamChannelTab tabEntity : getChannelTabs()) {
                    if (tabEntity.channelId == itemId) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            @NonNull
            public Fragment createFragment(int position) {
                // Each page gets a fresh TemplateListFragment built from the tab's channelId. The
                // first page created also seeds currentFragment and selectedTab before any
                // page-selected callback has run.
                DakaCamChannelTab tabEntity = getChannelTabs().get(position);
                TemplateListFragment fragment = null;
                if (tabEntity != null) {
                    fragment = TemplateListFragment.newInstance(tabEntity.channelId);
                }
                if (currentFragment == null) {
                    currentFragment = fragment;
                }

                if (selectedTab == null) {
                    selectedTab = getChannelTabs().get(position);
                }

                return fragment;
            }

            @Override
            public int getItemCount() {
                if (getChannelTabs() != null) {
                    return getChannelTabs().size();
                }
                return 0;
            }

            // Keying items by channelId rather than by position lets fragments follow their
            // channel when the list changes. Positions past the end fall back to the default id.
            @Override
            public long getItemId(int position) {
                if (getChannelTabs() != null && position < getChannelTabs().size()) {
                    return getChannelTabs().get(position).channelId;
                }
                return super.getItemId(position);
            }
        });
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageSelected(int position) {
                // FragmentStateAdapter tags its fragments "f" + item id
                currentFragment = getChildFragmentManager().findFragmentByTag("f" + viewPager.getAdapter().getItemId(position));
                if (getChannelTabs() != null) {
                    selectedTab = getChannelTabs().get(position);
                }
            }
        });
    }

    /**
     * Returns the position of the first tab with the given channel id, or 0 when the list is null,
     * empty or has no match. For example, tabs with ids [5, 9, 12] and channelId 9 give 1, and
     * channelId 7 gives 0.
     */
    private int findTabIndex(int channelId) {
        List<DakaCamChannelTab> tabs = getChannelTabs();
        if (tabs == null || tabs.isEmpty()) {
            return 0;
        }
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).channelId == channelId) {
                return i;
            }
        }
        return 0;
    }

    private void findViews() {
        magicIndicator = rootView.findViewById(R.id.main_magicIndicator);
        viewPager = rootView.findViewById(R.id.main_viewPager);
        topicList = rootView.findViewById(R.id.video_topic_list);
        // Special items scroll in a single horizontal row, spaced by the adapter's spacingDp
        // converted to pixels.
        topicList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        topicList.addItemDecoration(new PaddingItemDecoration(
                DimensionUtils.dp2px(ApplicationHolder.getContext(), VideoSpecialAdapter.spacingDp)));
        // The adapter starts with no data, and renderChannels fills it through setNewInstance.
        specialAdapter = new VideoSpecialAdapter(null);
        topicList.setAdapter(specialAdapter);

        emptyLayout = rootView.findViewById(R.id.empty_error_layout);
        TextView reloadBtn = rootView.findViewById(R.id.empty_error_retry);
        reloadBtn.setOnClickListener(this::onRetryClick);
        rootView.findViewById(R.id.vip_imgview).setOnClickListener(this::onVipClick);
        specialAdapter.setOnItemClickListener(this::onSpecialItemClick);
    }

    /**
     * The reload runs only when the view model exists. The config request is sent even when it
     * does not.
     */
    private void onRetryClick(View v) {
        if (viewModel != null) {
            emptyLayout.setVisibility(View.GONE);
            showDefaultLoadingCancelable(true);
            viewModel.loadChannel();
        }
        AppServiceHelper.requestConfig();
    }

    private void observeViewModel() {
        // Starting the load before observing is fine, because LiveData gives the latest value to a
        // new active observer.
        showDefaultLoadingCancelable(true);
        viewModel.loadChannel();
        viewModel.channelLiveData.observe(this, this::onChannelEntity);
    }

    /**
     * A null entity is treated as a failed load and shows the error layout with its retry button.
     * Any non-null entity hides that layout and is rendered.
     */
    private void onChannelEntity(DakaCamChannelEntity channelEntity) {
        dismissLoading();
        if (channelEntity != null) {
            emptyLayout.setVisibility(View.GONE);
            renderChannels(channelEntity);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void renderChannels(DakaCamChannelEntity channelEntity) {
        // A missing or empty channel list shows the error layout, but the special row below is
        // still updated from the same entity.
        if (channelEntity.list == null || channelEntity.list.isEmpty()) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            // This is a reference comparison, so the adapters are refreshed only when the entity
            // carries a different list object, and delivering the same list again leaves the pages
            // as they are.
            if (getChannelTabs() != channelEntity.list) {
                try {
                    channelTabs = channelEntity.list;
                    // The list is swapped first so that both adapters read the new tabs when
                    // notified. The pager is notified before the navigator, and then the preset
                    // channel is selected.
                    if (viewPager.getAdapter() != null) {
                        viewPager.getAdapter().notifyDataSetChanged();
                    }
                    magicIndicator.getNavigator().notifyDataSetChanged();
                    // The jump is repeated on every new list. With initialChannelId 12 and tabs
                    // [5, 9, 12], the pager moves to index 2, and if 12 is absent it moves to
                    // index 0.
                    if (initialChannelId > 0) {
                        int mCurrentIndex = findTabIndex(initialChannelId);
                        viewPager.setCurrentItem(mCurrentIndex);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The special row is shown only when at least one item exists, and a new list replaces the
        // adapter's data.
        if (channelEntity.specialList != null && !channelEntity.specialList.isEmpty()) {
            topicList.setVisibility(View.VISIBLE);
            specialAdapter.setNewInstance(channelEntity.specialList);
        } else {
            topicList.setVisibility(View.GONE);
        }
    }

    private List<DakaCamChannelTab> getChannelTabs() {
        return channelTabs;
    }

    @Override
    public void onIndexChanged(int index) {
    }

    private void onSpecialItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Null entries are ignored. Other entries open their jump link through the route
        // navigator, using the hosting activity as context.
        BaseSpecialEntity item = specialAdapter.getData().get(position);
        if (item == null) {
            return;
        }
        RouteNavigator.getInstance().navigate(RouteRequest.builder().withContext(getActivity())
                .setPath(item.getJumpLink()).getCallback());
    }

    private void onVipClick(View view) {
        // Logged-out users go to the login, and logged-in users go to the recharge page with the
        // "setting" argument.
        if (!LoginRouter.isLoggedIn()) {
            LoginRouter.showLogin(getActivity());
        } else {
            PayRouter.openRechargePage(getActivity(), "setting");
        }
    }
}
