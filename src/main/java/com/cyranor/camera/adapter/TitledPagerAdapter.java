/*
 * ViewPager adapter over a list of page views with a parallel list of titles. Pages are added to
 * and removed from the container as the pager asks, and each view is its own page key.
 */
package com.cyranor.camera.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.melvitor.androidcustomcamera.base.utils.MarkUtils;

import java.util.List;

/**
 * 带有Title的PageAdapter
 */
public class TitledPagerAdapter extends PagerAdapter {

    private final List<View> pages;
    private final List<String> titles;

    public TitledPagerAdapter(@NonNull List<View> pages, List<String> titles) {
        this.pages = pages;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        MarkUtils.mark(1);
        MarkUtils.mark(2);
        MarkUtils.mark(3);
        MarkUtils.mark(4);
        MarkUtils.mark(5);
        MarkUtils.mark(6);
        return pages.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Positions beyond the title list get an empty title, so the titles may be fewer than the
        // pages.
        if(position>=titles.size()){
            return "";
        }
        return titles.get(position);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView(pages.get(position));
        return pages.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Returning POSITION_NONE makes every page be rebuilt after notifyDataSetChanged.
        return POSITION_NONE;
    }
}
