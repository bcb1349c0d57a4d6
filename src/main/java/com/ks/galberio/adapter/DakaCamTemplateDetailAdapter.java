/*
 * Binds template entities to a detail-list row by loading each entity's preview picture into a
 * cover image with the shared default Glide options. Implementing LoadMoreModule turns on the base
 * adapter's load-more support for paged data.
 */
package com.ks.galberio.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ks.base.utils.GlideImageLoader;
import com.ks.galberio.R;
import com.ks.galberio.entity.DakaCamTemplateEntity;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DakaCamTemplateDetailAdapter extends BaseQuickAdapter<DakaCamTemplateEntity, BaseViewHolder> implements LoadMoreModule {


    public DakaCamTemplateDetailAdapter(@Nullable List<DakaCamTemplateEntity> data) {
        super(R.layout.dakacam_item_template_detail, data);
    }

    @Override
    protected void convert(@NotNull BaseViewHolder helper, DakaCamTemplateEntity item) {
        // Forces the cover visible, since a recycled holder may carry an earlier visibility state.
        helper.setVisible(R.id.coverView, true);
        ImageView coverImageView = helper.getView(R.id.coverView);
        GlideImageLoader.loadImageWithOptions(coverImageView.getContext(), item.previewPic, coverImageView, GlideImageLoader.defaultOptions());

    }


}
