/*
 * Lays out wallpapers as a two-column grid whose covers are sized from the screen width and each
 * item's own pixel dimensions, falling back to a default aspect rate. It then loads an animated
 * WebP cover or a still cover per item. LoadMoreModule lets the base adapter page in more entries.
 */
package com.ks.galberio.adapter;

import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ks.base.utils.DensityUtils;
import com.ks.base.utils.GlideImageLoader;
import com.ks.base.utils.ScreenUtils;
import com.ks.galberio.R;
import com.ks.galberio.entity.WallPaperEntity;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * 壁纸列表界面Adapter
 */
public class WallPaperListAdapter extends BaseQuickAdapter<WallPaperEntity, BaseViewHolder> implements LoadMoreModule {

    public WallPaperListAdapter(@Nullable List<WallPaperEntity> data) {
        super(R.layout.item_wall_paper_list, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, WallPaperEntity item) {
        ImageView coverView = (AppCompatImageView) helper.getView(R.id.video_cover_imageview);
        FrameLayout.LayoutParams coverParams = (FrameLayout.LayoutParams) coverView.getLayoutParams();
        // Two columns share the screen width less 40dp, e.g. 1080px at density 3 gives (1080 -
        // 120) / 2 = 480px.
        int itemWidth = (ScreenUtils.getScreenWidth() - DensityUtils.dp2px(coverView.getContext(), 40)) / 2;
        coverParams.width = itemWidth;


        // Both dimensions must be positive so the ratio is defined, e.g. 1080x1920 gives 0.5625
        // and a height of 480 / 0.5625 = 853px.
        if (item.width > 0 && item.height > 0) {
            double rate = item.width / (double) item.height;
            coverParams.height = (int) (itemWidth / rate);
        } else {
            // Missing or zero dimensions fall back to the entity's default width-over-height rate.
            coverParams.height = (int) (itemWidth / item.defaultImgRate);
        }


        coverView.setLayoutParams(coverParams);
        // WebP items load the WebP cover URL, others the still cover URL.
        if (item.isWebp()) {
            GlideImageLoader.loadWebpWithPlaceholder(coverView.getContext(), item.coverWebp, coverView);
        } else {
            GlideImageLoader.loadImageWithPlaceholder(coverView.getContext(), item.cover, coverView);
        }


    }


}
