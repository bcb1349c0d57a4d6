/*
 * Shows a photo grid where a null entry stands for a camera slot and every other entry loads its
 * local original file as a quarter-screen-wide thumbnail. A camera icon and a cover image swap
 * visibility depending on which kind the row holds. Pending Glide loads are cleared when a row is
 * recycled so a reused view does not keep an old request.
 */
package com.ks.galberio.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ks.base.utils.GlideImageLoader;
import com.ks.base.utils.ScreenUtils;
import com.ks.galberio.R;
import com.ks.galberio.entity.DakaCamMediaEntity;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 模板制作界面的相册列表
 */
public class UserPhotoAdapter extends BaseQuickAdapter<DakaCamMediaEntity, BaseViewHolder> implements LoadMoreModule {
    /**
     * Computed once at construction, e.g. 1080 / 4 = 270px, and passed as the thumbnail target
     * size for every load.
     */
    private final int thumbSize;

    public UserPhotoAdapter(@Nullable List<DakaCamMediaEntity> data) {
        super(R.layout.dakacam_item_select_face, data);
        thumbSize = ScreenUtils.getScreenWidth() / 4;
    }

    @Override
    protected void convert(@NotNull BaseViewHolder helper, DakaCamMediaEntity item) {
        // A null entry shows the camera icon and makes the cover invisible rather than loading
        // anything.
        if (item == null) {
            helper.setGone(R.id.photo_camera_imageview, false);
            helper.setVisible(R.id.imageCover_imageview, false);
        } else {
            helper.setGone(R.id.photo_camera_imageview, true);
            helper.setVisible(R.id.imageCover_imageview, true);
            ImageView coverImageView = helper.getView(R.id.imageCover_imageview);
            // Loads from the entity's original file path at the precomputed thumbnail size.
            GlideImageLoader.loadRgb565Placeholder(coverImageView, item.originalPath, thumbSize);
        }

    }

    @Override
    public void onViewRecycled(@NonNull BaseViewHolder holder) {
        super.onViewRecycled(holder);
        // findView returns null when the holder lacks this id, hence the check.
        ImageView view = holder.findView(R.id.imageCover_imageview);
        if (view != null) {
            // Cancels any in-flight request and releases the bitmap bound to this view before
            // reuse.
            Glide.with(view.getContext()).clear(view);
        }
    }
}
