/*
 * Shows a strip of frame images given as path or URL strings. Every cell's image width is forced
 * to the width passed at construction, while each image is decoded at a fixed 50 dp target size.
 */
package com.ks.videoedit.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ks.base.utils.DensityUtils;
import com.ks.base.utils.GlideImageLoader;
import com.ks.videoedit.R;
import com.syridor.common.ApplicationHolder;

import java.util.List;

/**
 * 预览图片的适配器
 *
 */
public class DakaCamFramePreViewAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private final int itemWidth;
    private final int imageSize;

    public DakaCamFramePreViewAdapter(int availableWidth,List<String> data) {
        super(R.layout.dakacam_item_frame_preview,data);
        // Used as-is for every item, so the caller decides how much space one frame takes.
        this.itemWidth = availableWidth;
        // Converted once using the application context; for example, 50 dp at density 3 gives 150
        // px.
        imageSize = DensityUtils.dp2px(ApplicationHolder.getApplication(), 50.0F);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        ImageView clipImage = helper.getView(R.id.clip_image);
        ViewGroup.LayoutParams layoutParams = clipImage.getLayoutParams();
        layoutParams.width = itemWidth;
        // The width is reapplied on each bind so that a recycled view is laid out at the same
        // width as every other cell.
        clipImage.setLayoutParams(layoutParams);

        GlideImageLoader.loadRgb565Placeholder(clipImage, item,imageSize);
    }

}
