/*
 * Lists candidate cover frames and shows a checked tag on the one whose position equals
 * selectedPosition, with an unchecked tag on all others.
 */
package com.ks.videoedit.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ks.base.utils.GlideImageLoader;
import com.ks.videoedit.R;

import java.util.List;

/**
 * 封面选择的适配器
 */
public class DakaCamFrameSelectAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * -1 matches no adapter position, so no frame shows as checked until a position is set.
     */
    private int selectedPosition = -1;

    public DakaCamFrameSelectAdapter(List<String> data) {
        super(R.layout.dakacam_item_frame_select, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        ImageView imageView = helper.getView(R.id.frame_select_img);

        // The position is looked up from the item value, so if two entries hold equal strings,
        // both resolve to the index of the first one.
        helper.setImageResource(R.id.frame_select_tag,
                getItemPosition(item) == selectedPosition ? R.mipmap.daka_custom_icon_frame_check : R.mipmap.daka_custom_icon_frame_uncheck);

        GlideImageLoader.loadRgb565(imageView, item);
    }

    public void setSelectedPosition(int selectedPosition) {
        // Only stores the index, so the caller must refresh the affected rows for the tags to
        // redraw.
        this.selectedPosition = selectedPosition;
    }
}
