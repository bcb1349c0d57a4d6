/*
 * Adapter for a two-column template grid with load-more support. For each item it sizes the cover
 * to half the screen width less margins and takes the height from the item's image ratio. It loads
 * either an animated WebP cover or a static preview, and hides the free badge for VIP or banner
 * items.
 */
package com.ks.cutout.adapter;

import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ks.base.utils.DensityUtils;
import com.ks.base.utils.GlideImageLoader;
import com.ks.base.utils.ScreenUtils;
import com.ks.cutout.R;
import com.ks.cutout.entity.DakaCamCutEntity;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CutoutTemplateListAdapter extends BaseQuickAdapter<DakaCamCutEntity, BaseViewHolder>
        implements LoadMoreModule {

    public CutoutTemplateListAdapter(@Nullable List<DakaCamCutEntity> data) {
        super(R.layout.cutout_template_item, data);
    }

    @Override
    protected void convert(@NotNull BaseViewHolder holder, DakaCamCutEntity item) {
        AppCompatImageView imageCover = holder.getView(R.id.cutout_template_cover);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageCover.getLayoutParams();
        // For example, on a 1080 px screen with 40 dp = 120 px (density 3), each column is (1080 −
        // 120) / 2 = 480 px wide.
        int width = (ScreenUtils.getScreenWidth() - DensityUtils.dpToPx(imageCover.getContext(), 40.0F)) / 2;
        params.width = width;
        if (item.imgRate > 0) {
            // imgRate is width over height, so a rate of 0.75 gives 480 / 0.75 = 640 px. When
            // imgRate is 0 or less, the height keeps whatever value the params already held.
            params.height = (int) (width / item.imgRate);
        }
        imageCover.setLayoutParams(params);
        // WebP items load dynamicCoverLink; all other items load previewPic.
        if (item.isWebp()) {
            GlideImageLoader.loadWebpWithPlaceholder(imageCover.getContext(), item.dynamicCoverLink, imageCover);
        } else {
            GlideImageLoader.loadImageWithPlaceholder(imageCover.getContext(), item.previewPic, imageCover);
        }
        holder.setGone(R.id.cutout_template_free, item.isVip || item.isBanner());
    }
}
