/*
 * Shows each work entity's server image URL in a cover image view, with load-more support from the
 * base adapter for paged results.
 */
package com.ks.galberio.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ks.base.utils.GlideImageLoader;
import com.ks.galberio.R;
import com.ks.galberio.entity.DakaCamWorkEntity;

import java.util.List;

public class DakaCamTemplateWorkAdapter extends BaseQuickAdapter<DakaCamWorkEntity, BaseViewHolder> implements LoadMoreModule {

    public DakaCamTemplateWorkAdapter(@Nullable List<DakaCamWorkEntity> data) {
        super(R.layout.dakacam_item_template_work, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, DakaCamWorkEntity item) {
        ImageView coverView = (AppCompatImageView) helper.getView(R.id.work_image_cover_imageview);
        // Loads with the loader's plain defaults, with no placeholder or size override.
        GlideImageLoader.loadImage(coverView.getContext(), item.imageServerUrl, coverView);

    }

}
