/*
 * Shows a two-tab wall paper screen, dynamic and static, with a title strip above a ViewPager2
 * that holds one WallPaperChannelFragment per tab. The routed fields specialId, specialTitle and
 * specialType are filled by route injection. initViews then fills any left at their empty value
 * from the intent. The titles list sets the tab count for both the navigator and the pager.
 * currentFragment follows the selected page through a fragment-manager lookup by tag.
 */
package com.ks.galberio.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.ks.base.application.BaseActivity;
import com.ks.base.utils.PagerIndicatorBinder;
import com.ks.base.views.SelectableTextView;
import com.ks.galberio.R;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;

@Route(path = "/wallPaper/wallPaperList")
public class WallPaperListActivity extends BaseActivity {
    private MagicIndicator magicIndicator;
    protected CommonNavigator commonNavigator;
    protected ViewPager2 viewPager;
    protected Fragment currentFragment;
    /**
     * Filled in initTitlesAndViews before initIndicatorAndPager reads its size, so the title count
     * and page count are both two.
     */
    private List<String> titles = new ArrayList<>();

    // 专题id
    @Autowired(name = "specialId")
    public int specialId;
    // 专题名称
    @Autowired(name = "specialTitle")
    public String specialTitle;
    // 专题类型
    @Autowired(name = "specialType")
    public int specialType;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wall_paper_list;
    }

    @Override
    protected boolean shouldUseImmersiveMode() {
        return false;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        initTitlesAndViews();
        initIndicatorAndPager();
    }

    private void initTitlesAndViews() {
        titles.clear();
        titles.add(getString(R.string.dakacam_dynamic_wall_paper));
        titles.add(getString(R.string.dakacam_static_wall_paper));
        findViewById(R.id.wall_paper_list_back).setOnClickListener(this::onBackClicked);
        if (getIntent() != null) {
            // These reads only run when injection left a field at 0 or empty, so injected values
            // win.
            if (specialId == 0) {
                specialId = getIntent().getIntExtra("specialId", 0);
            }
            if (TextUtils.isEmpty(specialTitle)) {
                specialTitle = getIntent().getStringExtra("specialTitle");
            }
            // Unlike specialId, a missing extra here gives 1, not 0; for example an intent without
            // "specialType" leaves specialType at 1.
            if (specialType == 0) {
                specialType = getIntent().getIntExtra("specialType", 1);
            }
        }
        magicIndicator = findViewById(R.id.main_magicIndicator);
        viewPager = findViewById(R.id.main_viewPager);
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void initIndicatorAndPager() {
        commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // No indicator is supplied, so only the title colors mark the selected tab.
                return null;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SelectableTextView simplePagerTitleView = new SelectableTextView(context, 25, 24);
                simplePagerTitleView.setSelectedColor(Color.parseColor("#3e7f86"));
                simplePagerTitleView.setNormalColor(Color.parseColor("#FFD9D9D9"));
                simplePagerTitleView.setText(titles.get(index));
                // Tapping a title moves the pager to that index. PagerIndicatorBinder ties the
                // indicator to the pager.
                simplePagerTitleView.setOnClickListener(v -> selectPage(index, v));
                return simplePagerTitleView;
            }

            private void selectPage(int index, View v) {
                viewPager.setCurrentItem(index);
            }
        });
        magicIndicator.setNavigator(commonNavigator);

        PagerIndicatorBinder.bindViewPager(magicIndicator, viewPager);
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // currentFragment is set only by the first fragment created; after that only
                // onPageSelected changes it.
                Fragment fragment = WallPaperChannelFragment.newInstance(position);
                if (currentFragment == null) {
                    currentFragment = fragment;
                }
                return fragment;
            }

            @Override
            public int getItemCount() {
                return titles.size();
            }
        });
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            // The lookup can return null if the fragment for that position is not yet added to the
            // fragment manager.
            @Override
            public void onPageSelected(int position) {
                // FragmentStateAdapter 以 "f" + itemId 作为 Fragment 的 tag
                currentFragment = getSupportFragmentManager().findFragmentByTag("f" + viewPager.getAdapter().getItemId(position));
            }
        });
    }
}
