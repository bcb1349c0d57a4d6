/*
 * Adapter for the recommended-template strip. It marks the selected item, loads an animated WebP
 * cover or a static preview, and hides the VIP badge.
 */
package com.ks.cutout.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ks.base.utils.GlideImageLoader;
import com.ks.cutout.R;
import com.ks.cutout.entity.DakaCamCutEntity;

import java.util.List;

public class DakaCamCutRecommendAdapter extends BaseQuickAdapter<DakaCamCutEntity, BaseViewHolder> {

    public DakaCamCutRecommendAdapter(@Nullable List<DakaCamCutEntity> data) {
        super(R.layout.dakacam_cut_item_recommend, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, DakaCamCutEntity item) {
        ImageView image_view = (ImageView) holder.getView(R.id.recommend_image);
        // The selection marker is visible only when item.select is true.
        holder.setGone(R.id.recommend_select, !item.select);
        if(item.isWebp()){
            GlideImageLoader.loadWebpWithPlaceholder(image_view.getContext(), item.dynamicCoverLink, image_view);
        }else{
            GlideImageLoader.loadImageWithPlaceholder(image_view.getContext(), item.previewPic, image_view);
        }
        // The VIP badge is hidden for every item, whatever the item holds.
        holder.setGone(R.id.recommend_vip, true);
    }
}
