/*
 * View holder for a row whose root view is a Button. bind shows the item's title and, on click,
 * starts the activity class the item names, using the host activity as the Intent's context.
 */
package com.melvitor.androidcustomcamera.base.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvitor.androidcustomcamera.base.beans.ItemBean;

public class ButtonItemViewHolder extends RecyclerView.ViewHolder {
    Button button;
    private ItemBean item;
    private Activity activity;


    /**
     * The item and activity go into fields that the listener reads, so after a recycled holder is
     * rebound, a click uses the latest item.
     */
    public void bind(ItemBean item, Activity activity) {
        this.activity = activity;
        this.item = item;

        button.setText(item.getTitle());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtonItemViewHolder.this.activity.startActivity(new Intent(ButtonItemViewHolder.this.activity, ButtonItemViewHolder.this.item.getTargetClass()));
            }
        });

    }

    public ButtonItemViewHolder(@NonNull View view) {
        super(view);
        // The cast requires the row layout's root to be a Button; any other view throws
        // ClassCastException.
        button = (Button) view;
    }
}
