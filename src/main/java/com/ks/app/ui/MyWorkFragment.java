/*
 * Builds a works screen from a tab strip above a ViewPager2 that has one or two channel pages,
 * plus a membership banner and a user id row. initViews finds the views, fills channelTabs, builds
 * the navigator and pager adapters over that same list, binds clicks and fills the banner. The
 * adapters read channelTabs, so the list must be filled before they are built. The banner is
 * refreshed again whenever login or payment events arrive on the EventBus, and the id row and
 * badge are refreshed on every resume. A BaseWorkTab event moves the pager back to its first page.
 */
package com.ks.app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.ks.app.R;
import com.ks.base.application.BaseFragment;
import com.ks.base.config.ConfigHelper;
import com.ks.base.entity.BaseChannelTab;
import com.ks.base.entity.BaseWorkTab;
import com.ks.base.event.BaseLoginResultEvent;
import com.ks.base.event.BasePaySuccessEvent;
import com.ks.base.service.CustomServiceHelper;
import com.ks.base.service.GalbeRioRouter;
import com.ks.base.service.LoginRouter;
import com.ks.base.service.PayRouter;
import com.ks.base.utils.GlideImageLoader;
import com.ks.base.utils.ImageLoadCallback;
import com.ks.base.utils.PagerIndicatorBinder;
import com.ks.base.views.DebouncedClickListener;
import com.ks.base.views.SelectableTextView;
import com.syridor.common.EventBusUtil;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;

public class MyWorkFragment extends BaseFragment {
    /**
     * Shared source for both the title navigator and the pager adapter, so a tab index always
     * equals a page position. It is filled only in initTabs.
     */
    private final List<BaseChannelTab> channelTabs = new ArrayList<>();
    private MagicIndicator indicator;
    protected ViewPager2 viewPager;
    protected CommonNavigator navigator;
    private View getProLayout;
    private TextView getProDesc;
    private TextView getProButton;
    private TextView userIdText;
    private TextView vipIcon;

    /**
     * Wires a CommonNavigator to the indicator and a FragmentStateAdapter to the pager, both
     * indexed by position in channelTabs. PagerIndicatorBinder links the pager's page changes to
     * the indicator, and tapping a title sets the pager's current item.
     */
    private void initIndicatorAndPager() {
        navigator = new CommonNavigator(getContext());
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return channelTabs != null ? channelTabs.size() : 0;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                // Each title shows the channel name. A non-empty icon string starts an async load,
                // and the only callback handled here sets the placeholder passed to onLoadStarted
                // as the left icon.
                BaseChannelTab baseChannelTab = channelTabs.get(index);
                SelectableTextView textView = new SelectableTextView(context);
                textView.setText(baseChannelTab.channelName);
                textView.setOnClickListener(view -> onItemClick(index, view));
                if (!TextUtils.isEmpty(baseChannelTab.icon)) {
                    GlideImageLoader.loadDrawableAsync(context, baseChannelTab.icon, new ImageLoadCallback() {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            textView.setLeftIcon(placeholder);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                        }
                    });
                }
                return textView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // No indicator is drawn under the titles.
                return null;
            }

            private void onItemClick(int position, View v) {
                viewPager.setCurrentItem(position);
            }
        });
        indicator.setNavigator(navigator);
        PagerIndicatorBinder.bindViewPager(indicator, viewPager);
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            // Overridden together with getItemId so that pages are identified by channelId rather
            // than by position. FragmentStateAdapter uses this pair to decide which existing
            // fragments to keep when the data set changes.
            @Override
            public boolean containsItem(long itemId) {
                for (BaseChannelTab channelTab : channelTabs) {
                    if (channelTab.channelId==itemId) {
                        return true;
                    }
                }
                return false;
            }

            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Channel id 0, the optional custom tab, maps to the custom face fragment. Any
                // other id, such as 1 for the main tab, maps to the GalbeRio fragment.
                return channelTabs.get(position).channelId == 0 ?
                        CustomServiceHelper.getCustomFaceFragment() : GalbeRioRouter.getGalbeRioFragment();
            }

            @Override
            public long getItemId(int position) {
                // With the custom tab enabled the ids are [0, 1]; without it they are [1], so
                // position 0 has id 1. Positions outside the list fall back to the default
                // position-based id.
                if (channelTabs != null && position < channelTabs.size()) {
                    return channelTabs.get(position).channelId;
                }
                return super.getItemId(position);
            }

            @Override
            public int getItemCount() {
                return channelTabs != null ? channelTabs.size() : 0;
            }
        });

    }

    private void bindClickListeners() {
        rootView.findViewById(R.id.work_setting).setOnClickListener(this::openSettings);
        // Debounced to block repeated opens. Logged-out users go to the login; logged-in users go
        // to the recharge page, tagged "myWork".
        getProLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!LoginRouter.isLoggedIn()) {
                    LoginRouter.showLogin(getActivity());
                } else {
                    PayRouter.openRechargePage(getActivity(), "myWork");
                }
            }
        });
    }

    /**
     * Picks the banner text by account state. When hasPassword is true, the higher-tier end time
     * built from getToken is shown and the button is hidden. Otherwise a guest sees the normal end
     * time, also without the button. Everyone else sees the pro pitch with the button visible.
     */
    private void refreshProInfo() {
        if (LoginRouter.hasPassword()) {
            getProDesc.setText(getString(R.string.main_higher_end_time, LoginRouter.getToken()));
            getProButton.setVisibility(View.GONE);
        } else {
            if (LoginRouter.isGuest()) {
                getProDesc.setText(getString(R.string.main_normal_end_time, LoginRouter.getToken()));
                getProButton.setVisibility(View.GONE);
            } else {
                getProDesc.setText(R.string.main_pro_function);
                getProButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Produces an optional custom tab with id 0 first, when the config enables it, then the main
     * tab with id 1. Both have empty icon strings, so no icon load starts. Example: an enabled
     * custom tab gives ids [0, 1], otherwise [1].
     */
    private void initTabs() {
        if (channelTabs != null) {
            if (ConfigHelper.getInstance().isShowCustomTab()) {
                BaseChannelTab baseChannelTab1 = new BaseChannelTab(0,
                        getString(R.string.main_custom_work), "");
                channelTabs.add(baseChannelTab1);
            }
            BaseChannelTab baseChannelTab2 = new BaseChannelTab(1,
                    getString(R.string.main_main_tab), "");
            channelTabs.add(baseChannelTab2);
        }
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        // Registration here pairs with the unregister in onDestroy, so the subscriber methods
        // below receive events between the two.
        EventBusUtil.register(this);
        indicator = rootView.findViewById(R.id.work_magicIndicator);
        viewPager = rootView.findViewById(R.id.work_viewPager);
        getProLayout = rootView.findViewById(R.id.get_pro_layout);
        getProDesc = rootView.findViewById(R.id.get_pro_desc);
        getProButton = rootView.findViewById(R.id.get_pro_btn);
        userIdText = rootView.findViewById(R.id.user_id);
        vipIcon = rootView.findViewById(R.id.mywork_vip_icon);
        // initTabs must run before initIndicatorAndPager because both adapters take their counts
        // and items from channelTabs.
        initTabs();
        initIndicatorAndPager();
        bindClickListeners();
        refreshProInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so the id and badge pick up account changes made while the
        // fragment was paused.
        userIdText.setText("ID：" + LoginRouter.getUserCodeV2());
        if (LoginRouter.isGuest()) {
            vipIcon.setBackgroundResource(R.mipmap.icon_vip);
        } else {
            vipIcon.setBackgroundResource(R.mipmap.icon_no_vip);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dakacam_fragment_my_works;
    }

    /**
     * Login and payment results can both change membership state, so each one re-runs
     * refreshProInfo on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveLoginResult(BaseLoginResultEvent event) {
        refreshProInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivePaySuccess(BasePaySuccessEvent event) {
        refreshProInfo();
    }

    /**
     * Any BaseWorkTab event selects the first page; its payload is not read. The null check covers
     * an event that arrives before viewPager is set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveWorkTab(BaseWorkTab baseWorkTab) {
        if (viewPager != null) {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Target of the settings icon's method reference. The value returned by launch is not used.
     */
    private void openSettings(View view) {
        SettingActivity.launch(getActivity());
    }

}
