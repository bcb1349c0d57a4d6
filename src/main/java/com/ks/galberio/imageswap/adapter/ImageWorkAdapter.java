/*
 * Shows a paged list of ImageWorkInfo results, loading each item's imageServerUrl into the cover
 * view through GlideImageLoader.
 */
package com.ks.galberio.imageswap.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ks.base.utils.GlideImageLoader;
import com.ks.galberio.R;
import com.ks.galberio.imageswap.entity.ImageWorkInfo;

import java.util.List;

public class ImageWorkAdapter extends BaseQuickAdapter<ImageWorkInfo, BaseViewHolder> implements LoadMoreModule {
    public ImageWorkAdapter(@Nullable List<ImageWorkInfo> data) {
        super(R.layout.image_item_work, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, ImageWorkInfo item) {
        // The cast requires work_image_cover in image_item_work to be an AppCompatImageView, or
        // binding throws ClassCastException.
        ImageView cover = (AppCompatImageView) helper.getView(R.id.work_image_cover);
        GlideImageLoader.loadImage(cover.getContext(), item.imageServerUrl, cover);
    }
}
