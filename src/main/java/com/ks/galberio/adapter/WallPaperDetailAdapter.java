/*
 * Binds wallpaper entities to a detail-list row by loading each cover URL into an image view with
 * the shared default Glide options, with load-more support from the base adapter.
 */
package com.ks.galberio.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ks.base.utils.GlideImageLoader;
import com.ks.galberio.R;
import com.ks.galberio.entity.WallPaperEntity;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WallPaperDetailAdapter extends BaseQuickAdapter<WallPaperEntity, BaseViewHolder> implements LoadMoreModule {


    public WallPaperDetailAdapter(@Nullable List<WallPaperEntity> data) {
        super(R.layout.item_wall_paper_detail, data);
    }

    @Override
    protected void convert(@NotNull BaseViewHolder helper, WallPaperEntity item) {
        // Forces the cover visible, since a recycled holder may carry an earlier visibility state.
        helper.setVisible(R.id.coverView, true);
        ImageView coverImageView = helper.getView(R.id.coverView);



        GlideImageLoader.loadImageWithOptions(coverImageView.getContext(), item.cover, coverImageView,GlideImageLoader.defaultOptions());

    }

}
