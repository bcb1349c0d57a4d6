/*
 * Adds horizontal gaps around RecyclerView items so that the outer edges and the gaps between
 * items come out equal. Each item gets spacing on both sides, and the first and last items get
 * double spacing on their outer side.
 */
package com.ks.galberio.imageswap.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpacingItemDecoration(int spacing) {
        super();
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent == null) {
            return;
        }
        if (parent.getAdapter() == null) {
            return;
        }
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter().getItemCount();
        // With spacing 8: the first item gets left 16, inner items get left 8 and right 8, and the
        // last item gets right 16. Neighbours therefore sit 16 apart, the same as the edges. A
        // single item is both first and last, so it gets 16 on each side.
        if (position == 0) {
            outRect.left = spacing * 2;
        } else {
            outRect.left = spacing;
        }
        if (position == count - 1){
            outRect.right = spacing * 2;
        } else {
            outRect.right = spacing;
        }
    }
}
