/*
 * Lays out special-topic entries as fixed-size cards, each 2.4 cards wide across the screen after
 * five spacing gaps, at half that width in height. Each card loads its WebP image and shows its
 * title.
 */
package com.ks.galberio.adapter;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ks.base.utils.DimensionUtils;
import com.ks.base.utils.GlideImageLoader;
import com.ks.base.utils.ScreenUtils2;
import com.ks.galberio.R;
import com.ks.galberio.entity.BaseSpecialEntity;
import com.syridor.common.ApplicationHolder;

import java.util.List;

/**
 * 视频列表界面Adapter
 */
public class VideoSpecialAdapter extends BaseQuickAdapter<BaseSpecialEntity, BaseViewHolder> {

   /**
    * Gap width in dp used in the card-width formula; it is public and static, so a change affects
    * every later bind of every instance.
    */
   public static float spacingDp=6;

    public VideoSpecialAdapter(@Nullable List<BaseSpecialEntity> data) {
        super(R.layout.video_view_item_special, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, BaseSpecialEntity item) {

        RelativeLayout topicItemView = helper.getView(R.id.topic_item);
        ImageView topic_img = helper.getView(R.id.topic_img);

       // Five gaps are removed and the rest is split into 2.4 cards, e.g. 1080px at density 3: 6dp
       // = 18px, (1080 - 90) / 2.4 = 412px.
       int itemWidth = (int)((ScreenUtils2.getScreenWidth()- DimensionUtils.dp2px(ApplicationHolder.getApplication(), spacingDp)*5) / 2.4d);
        // Height is half the width, so 412px wide gives 206px tall.
        int itemHeight = (int) (itemWidth * (1d / 2));

        // A new FrameLayout params object replaces the item's params on every bind.
        topicItemView.setLayoutParams(new FrameLayout.LayoutParams(itemWidth, itemHeight));
        GlideImageLoader.loadWebpWithPlaceholder(topic_img.getContext(), item.imageUrlV2, topic_img);
        helper.setText(R.id.topic_txt, item.title);


    }
}
