/*
 * Adds per-item offsets to a RecyclerView grid so that columns of a fixed computed width sit with
 * even gaps between them and a 2dp gap below each item. The constructor derives the item width
 * from the screen width once. getItemOffsets then splits each cell's leftover width into left and
 * right insets. It carries each column's right inset forward in a shared list so that the next
 * column can take the rest of the gap.
 */
package com.syridor.base.views;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ks.base.utils.DimensionUtils;
import com.ks.base.utils.ScreenUtils2;
import com.syridor.common.ApplicationHolder;

import java.util.ArrayList;
import java.util.List;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration{
    int edgeOffset;// 表格到左右两侧的边距

    int spacing;// 表格间的间距

    private int spanCount;

    private int screenWidth;

    private List<Integer> rightInsets;

    private int itemWidth;

    public GridSpacingItemDecoration(Context context, int spanCount) {
        this.spanCount = spanCount;

        edgeOffset = 0;

        spacing =  DimensionUtils.dpToPx(context,2f);

        try {
            screenWidth = ScreenUtils2.getScreenWidth() - 2 * edgeOffset;
        } catch (Exception e) {
            e.printStackTrace();
        }

        rightInsets = new ArrayList<>();

        // Example: a screenWidth of 1080 and a spacing of 6 give (1080 - 12) / 3 = 356.
        itemWidth = (screenWidth - edgeOffset * 2 - spacing * 2) / 3;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = 0;
        try {
            position = parent.getChildAdapterPosition(view);
        } catch (Exception e) {
            e.printStackTrace();
            // Position 计算错误 当做 0 处理
        }
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        // Skips offsets when spanCount items would fill or overflow the width. With 3 spans of 356
        // in 1080, the 12 left over is positive.
        if (screenWidth - spanCount * itemWidth <= 0) {
            // 剩余宽度不为正数,不处理
            return;
        }

        outRect.bottom = DimensionUtils.dpToPx(ApplicationHolder.getApplication(),2f);

        int totalSpanCount = spanCount;
        int column = position % totalSpanCount;

        int totalPerRowSpanSize = screenWidth / totalSpanCount;
        int perSpacing = spacing;

        // Continuing the example with 3 spans, each cell is 360 wide. Column 0 gets right 4.
        // Column 1 gets left 6 - 4 = 2 and right 2. Column 2 gets left 6 - 2 = 4 and right 0, so
        // both gaps are 6.
        if (column == 0) {
            outRect.left = 0;
            outRect.right = totalPerRowSpanSize - itemWidth - outRect.left;
            rightInsets.add(outRect.right);
        } else if (column == totalSpanCount - 1) {
            // Reads the entry at index column - 1. On the first pass these entries are the earlier
            // columns' right insets in order, so this left inset completes the spacing.
            outRect.left = perSpacing - rightInsets.get(column - 1);
            outRect.right = totalPerRowSpanSize - itemWidth - outRect.left;
            rightInsets.add(outRect.right);
        } else {
            outRect.left = perSpacing - rightInsets.get(column - 1);
            outRect.right = totalPerRowSpanSize - itemWidth - outRect.left;
            rightInsets.add(outRect.right);
        }
    }
}
