/*
 * RecyclerView adapter for a resource strip that reports one item and highlights the selected
 * row's panel. Selection starts at NO_SELECTION. A click on an unselected row selects it and
 * redraws the old and new rows, while clearSelection resets to none and redraws everything. The
 * constructor also loads a placeholder drawable and creates an image loader task.
 */
package com.cyranor.camera.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvitor.androidcustomcamera.R;

import java.util.List;

/**
 * 资源适配器
 */
public class ResourceAdapter extends RecyclerView.Adapter<ResourceAdapter.ResourceViewHolder> {
    // 无选择（-1）
    private static final int NO_SELECTION = -1;
    private Context context;
    private int selectedPosition;
    private Drawable placeholderDrawable;
    private ImageLoader.Task resourceHelper;
    private ResourceSelectListener listener;

    public ResourceAdapter(Context context, List<Object> list) {
        this.context = context;
        selectedPosition = NO_SELECTION;
        placeholderDrawable = context.getDrawable(R.drawable.ic_camera_thumbnail_placeholder);
        resourceHelper = new DefaultImageLoader.Task();
    }

    /**
     * 清除选中项
     */
    public void clearSelection() {
        // Uses the same -1 as NO_SELECTION; everything is redrawn, so whichever row was
        // highlighted loses its background.
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ResourceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(context).inflate(R.layout.item_preview_resource_view,
                parent, false);
        ResourceViewHolder viewHolder = new ResourceViewHolder(layoutView);
        viewHolder.rootView = layoutView.findViewById(R.id.resource_root);
        viewHolder.panelView = layoutView.findViewById(R.id.resource_panel);
        viewHolder.thumbView = layoutView.findViewById(R.id.resource_thumb);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ResourceViewHolder holder, final int position) {
        // The background is cleared explicitly for unselected rows because a recycled holder may
        // still carry the selected background from an earlier bind.
        if (position == selectedPosition) {
            holder.panelView.setBackgroundResource(R.drawable.ic_camera_effect_selected);
        } else {
            holder.panelView.setBackgroundResource(0);
        }

        // A new click listener is set on every bind, capturing this bind's position; clicking the
        // row that is already selected does nothing.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPosition == position) {
                    return;
                }
                int lastSelectedPosition = selectedPosition;
                selectedPosition = position;
                // For example, moving from row 2 to row 5 notifies row 2 to drop its highlight and
                // row 5 to draw it.
                notifyItemChanged(lastSelectedPosition);
                notifyItemChanged(selectedPosition);
                ResourceSelectListener selectListener = listener;
            }
        });
    }

    /**
     * 设置资源选择监听器
     */
    public void setOnResourceSelectListener(ResourceSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    public class ResourceViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbView;
        public LinearLayout rootView;
        public FrameLayout panelView;


        public ResourceViewHolder(View itemView) {
            super(itemView);
        }
    }

    // 资源选择监听器
    public interface ResourceSelectListener {
        void onSelected(Object object);
    }
}
