/*
 * Snaps a vertically scrolling RecyclerView so that an item settles at the centre of the visible
 * area. findSnapView, which PagerSnapHelper consults while settling, is redirected to a custom
 * search that compares each child's centre with the container centre, with one exception that
 * favours a last child of a fixed target height. A single vertical OrientationHelper is created
 * lazily and shared by these lookups. The public helpers let callers test whether the snapped item
 * is exactly centred, scroll it there smoothly, nudge the list, or read an item's adapter
 * position.
 */
package com.ks.base.views;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ks.base.utils.DensityUtils;
import com.syridor.common.ApplicationHolder;

public class CenterSnapHelper extends PagerSnapHelper {

    private OrientationHelper verticalHelper;
    /**
     * Target height in pixels, 80dp converted through the application context when the helper is
     * constructed; compared with a child's decorated height in findCenterView.
     */
    private int targetSize = DensityUtils.dpToPx(ApplicationHolder.getContext(), 80.0F);// 目标大小为80dp(垂直方向使用)

    /**
     * 计算View中心与容器中心的距离，考虑padding
     */
    private int distanceToCenter(RecyclerView.LayoutManager layoutManager, View targetView, OrientationHelper helper) {
        if (layoutManager == null || targetView == null || helper == null) {
            return 0;
        }
        final int childCenter = helper.getDecoratedStart(targetView) +
                (helper.getDecoratedMeasurement(targetView) / 2);
        final int containerCenter;
        // With clipToPadding the centre lies midway between the paddings; otherwise it is half of
        // getEnd. For a 1000px list with 100px top padding and none at the bottom: 100 + 900/2 =
        // 550, versus 1000/2 = 500.
        if (layoutManager.getClipToPadding()) {
            containerCenter = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
        } else {
            containerCenter = helper.getEnd() / 2;
        }
        // A positive result means the child's centre lies below the container centre.
        return childCenter - containerCenter;
    }

    /**
     * 查找最接近中心的View；最后一个子View尺寸等于目标大小时直接返回它
     */
    private View findCenterView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        if (layoutManager == null || helper == null) {
            return null;
        }
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        }
        View closestChild = null;
        // 获取容器中心点
        final int center = layoutManager.getClipToPadding() ?
                helper.getStartAfterPadding() + helper.getTotalSpace() / 2 :
                helper.getEnd() / 2;
        int absDistance = Integer.MAX_VALUE;
        for (int i = 0; i < childCount; i++) {
            final View child = layoutManager.getChildAt(i);
            int cSize = helper.getDecoratedMeasurement(child);
            final int childCenter = helper.getDecoratedStart(child) + cSize / 2;
            final int distance = Math.abs(childCenter - center);
            // The last child wins outright when its decorated height equals targetSize, even if an
            // earlier child lies closer to the centre.
            if (i == childCount - 1) {
                if (cSize == targetSize) {
                    return child;
                }
            }
            // The strict comparison keeps the first of equally distant children.
            if (distance < absDistance) {
                absDistance = distance;
                closestChild = child;
            }
        }
        return closestChild;
    }

    /**
     * 获取垂直方向的OrientationHelper
     *
     * @param layoutManager RecyclerView的LayoutManager
     * @return 垂直方向的OrientationHelper
     */
    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager == null) {
            return null;
        }
        // Created on the first request and reused by later calls.
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    /**
     * 检测当前吸附的View是否正好位于中心，是则返回该View
     */
    public View findCenteredSnapView(LinearLayoutManager layoutManager) {
        if (layoutManager == null) {
            return null;
        }
        View centerSnapView = findSnapView(layoutManager);

        if (centerSnapView == null) {
            return null;
        }
        int distance = 0;
        // When the layout cannot scroll vertically, distance stays 0 and the snap view is returned
        // as centred.
        if (layoutManager.canScrollVertically()) {
            distance = distanceToCenter(layoutManager, centerSnapView,
                    getVerticalHelper(layoutManager));
        }

        return distance == 0 ? centerSnapView : null;

    }

    /**
     * 将吸附的View平滑滚动到中心
     */
    public void snapToCenter(RecyclerView recyclerView) {
        if (recyclerView == null) return;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) return;
        // super.findSnapView uses PagerSnapHelper's own centre search, so the targetSize rule of
        // findCenterView does not apply here.
        View centerView = super.findSnapView(layoutManager);
        if (centerView == null) return;
        int[] distances = calculateDistanceToFinalSnap(layoutManager, centerView);
        if (distances == null || distances.length < 2) return;
        // Skips scrolling when the view is already aligned on both axes.
        if (distances[0] != 0 || distances[1] != 0) {
            recyclerView.smoothScrollBy(distances[0], distances[1]);
        }
    }

    /**
     * 微调滚动
     */
    public void nudgeScroll(RecyclerView recyclerView) {
        if (recyclerView == null) return;
        // Scrolls by 10 pixels toward later items.
        recyclerView.smoothScrollBy(0, 10); // 微小的滚动
    }

    /**
     * 获取View在RecyclerView中的位置索引
     *
     * @param layoutManager LayoutManager引用
     * @param view          要查询位置的View
     * @return View的位置索引，如果无效则返回-1
     */
    public int getItemPosition(LinearLayoutManager layoutManager, View view) {
        if (layoutManager == null || view == null) {
            return -1;
        }
        return layoutManager.getPosition(view);
    }

    @Nullable
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager == null) {
            return null;
        }
        return findCenterView(layoutManager, getVerticalHelper(layoutManager));
    }
}
