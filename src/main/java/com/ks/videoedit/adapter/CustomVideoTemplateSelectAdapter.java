/*
 * Binds media items into picker grid cells. Each cell loads the item's original file as a
 * thumbnail decoded to one third of the screen width and shows the item's duration, which is
 * stored in milliseconds and shown in whole seconds.
 */
package com.ks.videoedit.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ks.base.utils.GlideImageLoader;
import com.ks.base.utils.ScreenUtils;
import com.ks.videoedit.R;
import com.ks.videoedit.entity.DakaCamMediaEntity;

import media.util.TimeFormatUtils;

import java.util.List;

public class CustomVideoTemplateSelectAdapter extends BaseQuickAdapter<DakaCamMediaEntity, BaseViewHolder> implements LoadMoreModule {

    private final int thumbSize;

    public CustomVideoTemplateSelectAdapter(List<DakaCamMediaEntity> list) {
        super(R.layout.dakacam_item_media_picker, list);
        // Computed once in the constructor; for example, a 1080 px wide screen gives 360 px.
        thumbSize = ScreenUtils.getScreenWidth() / 3;
    }


    @Override
    protected void convert(BaseViewHolder baseViewHolder, DakaCamMediaEntity itemData) {
        ImageView imageView = baseViewHolder.getView(R.id.imageCover);
        GlideImageLoader.loadRgb565Placeholder(imageView, itemData.originalPath,thumbSize);


        long duration = itemData.duration;
        // Integer division truncates, so 2500 gives 2 and 999 gives 0.
        int ms = (int) (duration / 1000L);


        String time = null;
        //时长不超过 1 秒时按 1 秒显示
        if(ms <= 1){
            // Zero and negative durations also end up here and are shown as one second.
            time = TimeFormatUtils.formatSeconds(1);
        }else{
            // Recomputes the same whole-second value; for example, a 2500 ms clip is formatted as
            // 2 seconds.
            time = TimeFormatUtils.formatSeconds((int)duration / 1000);
        }

        baseViewHolder.setText(R.id.durationView, time);
    }



}
