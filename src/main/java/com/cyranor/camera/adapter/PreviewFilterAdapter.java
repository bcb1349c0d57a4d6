/*
 * RecyclerView adapter for the preview screen's filter strip; it reports a constant count of one
 * item and uses a single view type. Each row is inflated from item_preview_filter_view with the
 * parent's context. Its four child views are looked up once in onCreateViewHolder and stored on
 * the holder. A selected index, starting at 0, is kept, and changing it notifies the old and new
 * rows with a payload.
 */
package com.cyranor.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvitor.androidcustomcamera.R;

/**
 * 预览页面filter对应的view
 */
public class PreviewFilterAdapter extends RecyclerView.Adapter<PreviewFilterAdapter.FilterViewHolder> {
    private final static String TAG = "PreviewFilterAdapter";


    // 被选中的Filter索引号
    private int selectedIndex = 0;
    private Context context;
    private OnFilterSelectListener listener;

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preview_filter_view,
                parent, false);

        // The holder's constructor sets none of these fields, so they must be filled here before
        // the holder is returned.
        FilterViewHolder viewHolder = new FilterViewHolder(layoutView);
        viewHolder.rootView = layoutView.findViewById(R.id.item_filter_root);
        viewHolder.panelView = layoutView.findViewById(R.id.item_filter_panel);
        viewHolder.nameView = layoutView.findViewById(R.id.item_filter_name);
        viewHolder.thumbView = layoutView.findViewById(R.id.item_filter_image);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
      }

    
    /**
     * 设置选中的索引
     */
    public void setSelectedIndex(int selectedIndex) {
        // For example, moving from 0 to 2 notifies rows 0 and 2 with payload 0, letting a bound
        // row update only its selection look.
        int lastSelectedIndex = this.selectedIndex;
        this.selectedIndex = selectedIndex;
        notifyItemChanged(lastSelectedIndex, 0);
        notifyItemChanged(this.selectedIndex, 0);
    }

    /**
     * 获取当前选中的索引
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * 设置滤镜选中监听器
     */
    public void setOnFilterSelectListener(OnFilterSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Defers to the base class, which returns 0 for every position.
        return super.getItemViewType(position);
    }
    class FilterViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbView;
        public LinearLayout rootView;
        public FrameLayout panelView;
        public TextView nameView;

        public FilterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnFilterSelectListener {
    }
}
