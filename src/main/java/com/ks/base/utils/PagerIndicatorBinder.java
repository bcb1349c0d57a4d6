/*
 * Forwards a ViewPager2's page-change callbacks to a MagicIndicator so that the indicator follows
 * scrolling and selection.
 */
package com.ks.base.utils;

import androidx.viewpager2.widget.ViewPager2;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class PagerIndicatorBinder {
    public static void bindViewPager(MagicIndicator magicIndicator, ViewPager2 viewPager) {
        // If either argument is null, nothing is registered. The callback is never unregistered
        // here, so binding the same pair twice forwards every event twice.
        if (magicIndicator == null || viewPager == null) {
            return;
        }
        // Each override calls super first and then passes the same arguments to the indicator
        // unchanged.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                magicIndicator.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                magicIndicator.onPageSelected(position);
            }
        });
    }
}
