/*
 * Adds horizontal gaps to RecyclerView items: each item gets spacing on both sides, and the first
 * and last items get double spacing on their outer edge. A single item gets double spacing on both
 * sides.
 */
package com.ks.videoedit.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    public ItemSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getAdapter() == null) {
            return;
        }
        // An item being removed can report -1, which matches neither end and gets single spacing.
        int position = parent.getChildAdapterPosition(view);
        int itemCount = parent.getAdapter().getItemCount();

        if(position == 0){
            outRect.left = spacing * 2;
        } else {
            outRect.left = spacing;
        }

        if(position == itemCount - 1){
            outRect.right = spacing * 2;
        } else {
            outRect.right = spacing;
        }
    }
}
