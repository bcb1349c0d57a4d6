/*
 * RecyclerView adapter that picks each row's layout from the ItemBean's view type. Type 100 gives
 * a text row, bound with its adapter position and the shared listener. Type 102 gives a button row
 * that launches the item's target class. The adapter keeps the caller's list object instead of a
 * copy, so later changes to it appear after a notify call.
 */
package com.melvitor.androidcustomcamera.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvitor.androidcustomcamera.R;
import com.melvitor.androidcustomcamera.base.beans.ItemBean;
import com.melvitor.androidcustomcamera.base.viewHolder.ItemActionListener;
import com.melvitor.androidcustomcamera.base.viewHolder.TextItemViewHolder;

import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected ItemActionListener listener;
    private List<ItemBean> items;
    private Context context;
    private Activity activity;


    public ItemAdapter(Context context, Activity activity, List<ItemBean> items, ItemActionListener listener) {
        this.context = context;
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        int size = items.size();
        return size > 0 ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (items != null) {
             // Position modulo size maps back into the list. Because getItemCount equals the size,
             // this leaves positions unchanged: position 3 of 5 stays 3.
             return items.get(position % items.size()).getViewType();
        }

        // Fallback type 100 selects the text row layout.
        return 100;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemBean item = items.get(position %items.size());
        if (holder instanceof TextItemViewHolder) {
            TextItemViewHolder viewHolder = (TextItemViewHolder) holder;
            // The text row receives the position reported by the holder itself, not the position
            // argument.
            viewHolder.bind(item, viewHolder.getAdapterPosition(), listener);
        } else if (holder instanceof ButtonItemViewHolder) {
            ((ButtonItemViewHolder) holder).bind(item, activity);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        View view = null;
        // Only types 100 and 102 create a holder; any other value returns null.
        switch (viewType) {
            case 100:
                view = LayoutInflater.from(context).inflate(R.layout.nouse_base_recycler_view_text_item, viewGroup, false);
                viewHolder = new TextItemViewHolder(view);
                break;

            case 102:
                view = LayoutInflater.from(context).inflate(R.layout.nouse_common_item, viewGroup, false);
                viewHolder = new ButtonItemViewHolder(view);
                break;
        }
        return viewHolder;
    }
}
