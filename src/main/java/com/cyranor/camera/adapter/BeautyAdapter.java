/*
 * RecyclerView adapter for the beauty list. Its data is a fixed list holding one null entry, so it
 * shows exactly one item. Rows are inflated from item_preview_beauty_view. A selected index,
 * starting at 0, is kept, and the old and new rows are redrawn whenever that index changes.
 */
package com.cyranor.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvitor.androidcustomcamera.R;

import java.util.Arrays;
import java.util.List;

/**
 * 美颜列表
 */
public class BeautyAdapter extends RecyclerView.Adapter<BeautyAdapter.BeautyViewHolder> {

    // 被选中的Beauty索引号
    private int selectedIndex = 0;

    private Context context;
    private OnBeautySelectListener listener;

    // 仅含一个空项
    private final List<String> items = Arrays.asList((String) null);

    public BeautyAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public BeautyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(context).inflate(R.layout.item_preview_beauty_view,
                parent, false);
        BeautyViewHolder viewHolder = new BeautyViewHolder(layoutView);
        return viewHolder;
    }

    /**
     * Notifies both the previous and the new position with payload 0, so a bound row can take a
     * partial update instead of a full rebind. If the index is unchanged, the same row is notified
     * twice.
     */
    public void setSelectedIndex(int selectedIndex) {
        int lastSelectedIndex = this.selectedIndex;
        this.selectedIndex = selectedIndex;
        notifyItemChanged(lastSelectedIndex, 0);
        notifyItemChanged(this.selectedIndex, 0);
    }

    @Override
    public void onBindViewHolder(@NonNull BeautyViewHolder holder, final int position) {
      }

    /**
     * 设置Beauty选中监听器
     */
    public void setOnBeautySelectListener(OnBeautySelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * 获取当前选中的索引
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Resolves the three child views once, at creation, so binding need not search the row again.
     */
    class BeautyViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout rootView;
        public FrameLayout panelView;
        public TextView nameView;

        public BeautyViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.item_beauty_root);
            panelView = itemView.findViewById(R.id.item_beauty_panel);
            nameView = itemView.findViewById(R.id.item_beauty_name);
        }
    }

    public interface OnBeautySelectListener {
        void onSelected(int select, String filter);
    }
}
