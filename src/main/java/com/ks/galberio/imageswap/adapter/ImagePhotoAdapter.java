/*
 * Shows local media items as a three-column photo grid. Each cell loads the item's originalPath
 * through GlideImageLoader, together with one column width computed when the adapter is created.
 */
package com.ks.galberio.imageswap.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ks.base.utils.GlideImageLoader;
import com.ks.base.utils.ScreenUtils2;
import com.ks.galberio.R;
import com.ks.galberio.imageswap.entity.ImageMediaEntity;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ImagePhotoAdapter extends BaseQuickAdapter<ImageMediaEntity, BaseViewHolder> implements LoadMoreModule {
    /**
     * Computed once per adapter with integer division. For example, 1080 / 3 = 360px, and a 1081px
     * screen also gives 360px.
     */
    private final int columnWidth = ScreenUtils2.getScreenWidth() / 3;
    public ImagePhotoAdapter(@Nullable List<ImageMediaEntity> data) {
        super(R.layout.image_item_photo, data);
    }

    @Override
    protected void convert(@NotNull BaseViewHolder helper, ImageMediaEntity item) {
        ImageView cover = helper.getView(R.id.imageCover);
        // Passes the file path and the precomputed column width. Only originalPath is read from
        // the item.
        GlideImageLoader.loadRgb565Placeholder(cover, item.originalPath, columnWidth);
    }
}
