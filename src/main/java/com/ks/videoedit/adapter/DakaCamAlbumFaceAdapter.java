/*
 * Grid adapter for album images used when picking a face. Each cell loads the item's original path
 * as a thumbnail decoded to a quarter of the screen width. When a cell is recycled, its Glide
 * request is cleared so the reused view does not show or receive an image meant for an earlier
 * item.
 */
package com.ks.videoedit.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ks.base.utils.GlideImageLoader;
import com.ks.base.utils.ScreenUtils;
import com.ks.videoedit.R;
import com.ks.videoedit.entity.DakaCamMediaEntity;

import java.util.List;

public class DakaCamAlbumFaceAdapter extends BaseQuickAdapter<DakaCamMediaEntity, BaseViewHolder> implements LoadMoreModule {

    private final int thumbSize;

    public DakaCamAlbumFaceAdapter(List<DakaCamMediaEntity> list) {
        super(R.layout.dakacam_item_album_face, list);
        // Computed once in the constructor; for example, a 1080 px wide screen gives 270 px.
        thumbSize = ScreenUtils.getScreenWidth() / 4;
    }


    @Override
    protected void convert(BaseViewHolder baseViewHolder, DakaCamMediaEntity itemData) {
        ImageView imageView = baseViewHolder.getView(R.id.imageCover);
        // A null item (storage access denied) renders as an empty cell.
        if (itemData == null) {
            return;
        }
        GlideImageLoader.loadRgb565Placeholder(imageView, itemData.originalPath,thumbSize);
    }

    @Override
    public void onViewRecycled(@NonNull BaseViewHolder holder) {
        super.onViewRecycled(holder);
        ImageView imageCover = holder.findView(R.id.imageCover);
        if (imageCover != null) {
            // Clearing cancels any pending load for this view and releases the image it was
            // showing, before the holder is bound to another item.
            Glide.with(imageCover.getContext()).clear(imageCover);
        }
    }
}
