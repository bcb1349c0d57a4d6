/*
 * Receives page events: a page settling as selected, a page released while scrolling, and a page
 * attaching.
 */
package com.ks.base.views;

import android.view.View;

public interface PageListener {

    //切换回调
    void onPageSelected(int position, View view, boolean isBottom);

    //滚动释放回调
    void onPageReleased(int position, View view, boolean isNext);

    //attach回调
    void onPageAttached(int position, View view);
}
