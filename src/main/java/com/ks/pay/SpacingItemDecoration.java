/*
 * Adds horizontal gaps to RecyclerView items. The first item gets the spacing on both sides and
 * every other item only on its right, so neighbours are one gap apart. The dp value is converted
 * to pixels once, in the constructor.
 */
package com.ks.pay;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ks.base.utils.DensityUtils;
import com.syridor.common.ApplicationHolder;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;//space

    public SpacingItemDecoration(int spacing) {
        this.spacing = DensityUtils.dpToPx(ApplicationHolder.getApplication(), spacing);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // 水平方向：首项加左间距，每项加右间距
        int itemPosition = 0;
        // If the lookup throws, the position stays 0 and the item is spaced like the first one.
        try {
            itemPosition = parent.getChildAdapterPosition(view);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (itemPosition == 0) {
            outRect.left = spacing;
        }
        outRect.right = spacing;
    }
}
