/*
 * Applies the same offsets to every item: spacing on the left and right, twice the spacing at the
 * bottom, and nothing on top.
 */
package com.ks.base.views;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class PaddingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public PaddingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // 设置每个Item的边距
        outRect.left = spacing;
        outRect.right = spacing;
        // For a spacing of 6: left 6, right 6, bottom 12.
        outRect.bottom = spacing * 2;
    }
}
