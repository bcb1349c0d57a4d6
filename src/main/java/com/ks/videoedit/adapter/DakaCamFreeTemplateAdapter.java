/*
 * Grid adapter for free templates. Each cell loads the template's cover URL as a thumbnail decoded
 * to a quarter of the screen width. When a cell is recycled, its Glide request is cleared so the
 * reused view never shows a cover from an earlier item.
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
import com.ks.videoedit.entity.DakaCamFreeTemplateEntity;

import java.util.List;

public class DakaCamFreeTemplateAdapter extends BaseQuickAdapter<DakaCamFreeTemplateEntity, BaseViewHolder>
        implements LoadMoreModule {

    private final int thumbSize;

    public DakaCamFreeTemplateAdapter(List<DakaCamFreeTemplateEntity> list) {
        super(R.layout.dakacam_item_free_template, list);
        // Computed once in the constructor; for example, a 1080 px wide screen gives 270 px.
        thumbSize = ScreenUtils.getScreenWidth() / 4;
    }


    @Override
    protected void convert(BaseViewHolder baseViewHolder, DakaCamFreeTemplateEntity itemData) {
        ImageView imageView = baseViewHolder.getView(R.id.imageCover);
        GlideImageLoader.loadRgb565Placeholder(imageView, itemData.coverUrl,thumbSize);
    }

    @Override
    public void onViewRecycled(@NonNull BaseViewHolder holder) {
        super.onViewRecycled(holder);
        ImageView imageCover = holder.findView(R.id.imageCover);
        if (imageCover != null) {
            // Cancels any pending load for this view and releases its image before the holder is
            // reused.
            Glide.with(imageCover.getContext()).clear(imageCover);
        }
    }
}
