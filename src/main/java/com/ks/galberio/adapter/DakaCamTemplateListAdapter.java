/*
 * Lays out template entries as a two-column grid of covers sized from the screen width and each
 * item's aspect ratio. It picks an animated WebP cover or a still preview per item, and shows a
 * label on non-VIP items only. LoadMoreModule lets the base adapter page in more entries.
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
import com.ks.galberio.entity.DakaCamTemplateEntity;
import com.syridor.common.VideoLogger;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * 模板列表界面Adapter
 */
public class DakaCamTemplateListAdapter extends BaseQuickAdapter<DakaCamTemplateEntity, BaseViewHolder> implements LoadMoreModule {

    public DakaCamTemplateListAdapter(@Nullable List<DakaCamTemplateEntity> data) {
        super(R.layout.dakacam_item_template_list, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, DakaCamTemplateEntity item) {
        ImageView coverView = (AppCompatImageView) helper.getView(R.id.video_cover_imageview);
        FrameLayout.LayoutParams coverParams = (FrameLayout.LayoutParams) coverView.getLayoutParams();
        // Two columns share the screen width less 40dp, e.g. a 1080px screen at density 3 gives
        // (1080 - 120) / 2 = 480px.
        int itemWidth = (ScreenUtils.getScreenWidth() - DensityUtils.dp2px(coverView.getContext(), 40)) / 2;
        coverParams.width = itemWidth;
        // imgRate is width over height, so 0.75 gives 480 / 0.75 = 640px; a rate of zero or below
        // leaves the height as the current layout params already hold it and avoids dividing by
        // zero.
        if (item.imgRate > 0) {
            coverParams.height = (int) (itemWidth / item.imgRate);
        }
        coverView.setLayoutParams(coverParams);
        // WebP items load the dynamic cover link, others load the still preview picture.
        if (item.isWebp()) {
            GlideImageLoader.loadWebpWithPlaceholder(coverView.getContext(), item.dynamicCoverLink, coverView);
        } else {
            GlideImageLoader.loadImageWithPlaceholder(coverView.getContext(), item.previewPic, coverView);
        }

        boolean isVip = item.isVip;
        VideoLogger.warn("ssss " + getItemPosition(item) + " " + isVip);
        // VIP items hide the label entirely; others show it with a fixed text.
        if (isVip) {
            helper.setGone(R.id.video_free, true);
        } else {
            helper.setVisible(R.id.video_free, true);
            helper.setText(R.id.video_free, "免费体验");
        }

    }


}
