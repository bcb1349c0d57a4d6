/*
 * ViewPager adapter whose pages are the given RecyclerViews. A page is added to the container when
 * instantiated and removed when destroyed, and the view itself serves as the page key.
 */
package com.cyranor.camera.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * 以RecyclerView作为Page的viewpager的通用adapter
 */
public class RecyclerPagerAdapter extends PagerAdapter {
    private final List<RecyclerView> recyclerViews;

    public RecyclerPagerAdapter(@NonNull List<RecyclerView> recyclerViews) {
        this.recyclerViews = recyclerViews;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        container.addView(recyclerViews.get(position));
        return recyclerViews.get(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
    @Override
    public int getCount() {
        return recyclerViews.size();
    }
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }
    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager drop and re-create every page on notifyDataSetChanged, so
        // list changes appear after that call.
        return POSITION_NONE;
    }
}
