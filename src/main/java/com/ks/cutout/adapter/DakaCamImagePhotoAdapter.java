/*
 * Adapter for a photo-picker grid with load-more support. A null entry becomes the camera entry.
 * Any other entry loads its file as an RGB565 thumbnail sized to a quarter of the screen width.
 * Each recycled row cancels its Glide load.
 */
package com.ks.cutout.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ks.base.utils.GlideImageLoader;
import com.ks.base.utils.ScreenUtils;
import com.ks.cutout.R;
import com.ks.cutout.entity.DakaCamCutMediaEntity;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DakaCamImagePhotoAdapter extends BaseQuickAdapter<DakaCamCutMediaEntity, BaseViewHolder>
        implements LoadMoreModule {

    /**
     * Computed once, when the adapter is built; a 1080 px screen gives 270 px.
     */
    private final int imageSize = ScreenUtils.getScreenWidth() / 4;

    public DakaCamImagePhotoAdapter(@Nullable List<DakaCamCutMediaEntity> data) {
        super(R.layout.dakacam_cut_item_photo, data);
    }

    @Override
    protected void convert(@NotNull BaseViewHolder holder, DakaCamCutMediaEntity item) {
        // 空条目显示拍照入口
        if (item == null) {
            holder.setGone(R.id.photo_camera, false);
            // The cover is made invisible, not gone, so it still holds its place in the cell.
            holder.setVisible(R.id.imageCover, false);
        } else {
            holder.setGone(R.id.photo_camera, true);
            ImageView imageCover = holder.getView(R.id.imageCover);
            holder.setGone(R.id.imageCover, false);
            // The thumbnail is decoded to about imageSize pixels.
            GlideImageLoader.loadRgb565Placeholder(imageCover, item.originalPath, imageSize);
        }
    }

    @Override
    public void onViewRecycled(@NonNull BaseViewHolder holder) {
        super.onViewRecycled(holder);
        ImageView imageView = holder.findView(R.id.imageCover);
        if (imageView != null) {
            Glide.with(imageView.getContext()).clear(imageView);
        }
    }
}
