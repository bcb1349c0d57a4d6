/*
 * Shows media entries as thumbnails with load-more support. A null entry is drawn as a camera cell
 * instead of a picture, and the Glide request is cleared when a row is recycled.
 */
package com.dorbeno.cartoon.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ks.base.utils.GlideImageLoader;
import com.ks.base.utils.ScreenUtils2;
import com.dorbeno.cartoon.R;
import com.dorbeno.cartoon.entity.CartoonMediaEntity;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CartoonPhotoAdapter extends BaseQuickAdapter<CartoonMediaEntity, BaseViewHolder> implements LoadMoreModule {

    private final int thumbSize;

    public CartoonPhotoAdapter(@Nullable List<CartoonMediaEntity> data) {
        super(R.layout.cartoon_item_photo, data);
        // Computed once per adapter as a quarter of the screen width, e.g. 1080 / 4 = 270 px, and
        // used as the decode size for every thumbnail.
        thumbSize = ScreenUtils2.getScreenWidth() / 4;
    }

    @Override
    protected void convert(@NotNull BaseViewHolder holder, CartoonMediaEntity item) {
        // A null entry shows the camera view and hides the cover, which is the reverse of the
        // normal case below.
        if (item == null) {
            holder.setGone(R.id.photo_camera, false);
            holder.setVisible(R.id.imageCover, false);
            return;
        }
        holder.setGone(R.id.photo_camera, true);
        holder.setGone(R.id.imageCover, false);
        ImageView imageView = (ImageView) holder.getView(R.id.imageCover);
        GlideImageLoader.loadRgb565Placeholder(imageView, item.originalPath, thumbSize);
    }

    @Override
    public void onViewRecycled(@NonNull BaseViewHolder holder) {
        super.onViewRecycled(holder);
        ImageView imageView = (ImageView) holder.findView(R.id.imageCover);
        if (imageView != null) {
            // Clearing the request cancels any pending load, so a reused view does not show a late
            // image from its previous item.
            Glide.with(imageView.getContext()).clear(imageView);
        }
    }

}
