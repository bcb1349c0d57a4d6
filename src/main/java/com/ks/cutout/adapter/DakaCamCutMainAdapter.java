/*
 * Adapter for channel cards. Each card has a name and up to five images taken from the entity's
 * imgs array. The first image is made square at half the screen width less margins, and the other
 * four keep their layout sizes.
 */
package com.ks.cutout.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ks.base.entity.BaseChannelTab;
import com.ks.base.utils.GlideImageLoader;
import com.ks.base.utils.ScreenUtils2;
import com.ks.cutout.R;

import java.util.List;

public class DakaCamCutMainAdapter extends BaseQuickAdapter<BaseChannelTab, BaseViewHolder> {

    public DakaCamCutMainAdapter(@Nullable List<BaseChannelTab> data) {
        super(R.layout.dakacam_cut_item_main, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, BaseChannelTab entity) {
        // For example, 1080 px minus 60 dp = 180 px (density 3) gives (1080 − 180) / 2 = 450 px
        // for both width and height.
        int imageWidth = (ScreenUtils2.getScreenWidth() - ScreenUtils2.dpToPx(60)) / 2;
        ImageView imageView = (ImageView) holder.getView(R.id.cutout_channel_img0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth,imageWidth);
        imageView.setLayoutParams(params);
        TextView channel_name = holder.findView(R.id.cut_channel_name);
        channel_name.setText(entity.channelName);
        ImageView imageView1 = holder.findView(R.id.cutout_channel_img1);
        ImageView imageView2 = holder.findView(R.id.cutout_channel_img2);
        ImageView imageView3 = holder.findView(R.id.cutout_channel_img3);
        ImageView imageView4 = holder.findView(R.id.cutout_channel_img4);
        // The array order decides which image view each imgs index fills: index 0 goes to the
        // large image, and indexes 1 to 4 go to the small ones.
        ImageView[] imageViews = new ImageView[5];
        imageViews[0] = imageView;
        imageViews[1] = imageView1;
        imageViews[2] = imageView2;
        imageViews[3] = imageView3;
        imageViews[4] = imageView4;
        // With null imgs, no image is loaded in this pass.
        if (entity.imgs != null) {
            String[] imgs = entity.imgs;
            // Stops at five or at the array's end, whichever comes first; extra URLs are ignored,
            // and views past imgs.length are not touched.
            for(int i =0;i< imgs.length && i<5; i=i+1){
                GlideImageLoader.loadImage(getContext(), imgs[i],imageViews[i]);
            }

        }
    }
}
