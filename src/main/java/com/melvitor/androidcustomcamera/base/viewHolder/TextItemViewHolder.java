package com.melvitor.androidcustomcamera.base.viewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvitor.androidcustomcamera.base.beans.ItemBean;

/**
 * Text row: shows the item's title; a tap goes to the listener with the row's position.
 */
public class TextItemViewHolder extends RecyclerView.ViewHolder {

    public TextItemViewHolder(@NonNull View view) {
        super(view);
    }

    public void bind(ItemBean item, int position, ItemActionListener listener) {
        ((TextView) itemView).setText(item.getTitle());
        itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(position, item);
            }
        });
    }
}
