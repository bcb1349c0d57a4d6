/*
 * Decoration giving each item equal left and right offsets and a doubled bottom offset, leaving
 * the top unset.
 */
package com.ks.base.views;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class OffsetItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public OffsetItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // 设置每个Item的边距
        outRect.left = spacing;
        outRect.right = spacing;
        // A spacing of 10 gives 10 on each side and 20 below.
        outRect.bottom = spacing * 2;
    }
}
