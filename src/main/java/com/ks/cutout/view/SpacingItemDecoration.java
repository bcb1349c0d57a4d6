/*
 * Adds horizontal spacing around every RecyclerView item and doubles it at the list's two ends, so
 * the outer edges match the combined gap between neighbours.
 */
package com.ks.cutout.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView item的间距
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Applied as pixel offsets on both the left and right of every item.
     */
    private int spacing; //间距

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    /**
     * Neighbours each add spacing, so spacing 8 gives a 16 gap between items and 16 at the outer
     * edges; a one-item list gets 16 on both sides, because position 0 is also count - 1.
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent == null) return;
        if (parent.getAdapter()==null) return;

        // 获取当前item的位置
        int position = parent.getChildAdapterPosition(view);

        // 获取adapter中的总条目数
        int count = parent.getAdapter().getItemCount();

        // 如果是第一个item，左边间距加倍
        if (position == 0) {
            outRect.left = spacing * 2;
        } else {
            outRect.left = spacing;
        }

        // 如果是最后一个item，右边间距加倍
        if (position == count - 1) {
            outRect.right = spacing * 2;
        } else {
            outRect.right = spacing;
        }
    }
}
