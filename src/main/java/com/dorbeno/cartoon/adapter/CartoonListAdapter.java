/*
 * Binds CartoonEntity items to the cartoon_item_list layout. Each row sizes its cover to half the
 * usable screen width, derives the height from imgRate, loads the dynamic cover, sets the title
 * and shows the free badge for non-VIP items.
 */
package com.dorbeno.cartoon.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ks.base.utils.DimensionUtils;
import com.ks.base.utils.GlideImageLoader;
import com.ks.base.utils.ScreenUtils2;
import com.dorbeno.cartoon.R;
import com.dorbeno.cartoon.entity.CartoonEntity;

import java.util.List;

public class CartoonListAdapter extends BaseQuickAdapter<CartoonEntity, BaseViewHolder> {

    public CartoonListAdapter(@Nullable List<CartoonEntity> data) {
        super(R.layout.cartoon_item_list, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, CartoonEntity item) {
        AppCompatImageView imageView = (AppCompatImageView) holder.findView(R.id.comics_image_cover);
        if (imageView != null) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
            // Subtracts a 40dp margin and splits the rest into two columns: a 1080 px screen at
            // density 3 gives (1080 - 120) / 2 = 480 px.
            int width = (ScreenUtils2.getScreenWidth() - DimensionUtils.dp2px(imageView.getContext(), 40.0F)) / 2;
            params.width = width;
            // A rate of zero or less keeps the layout's own height and avoids dividing by zero;
            // with 480 px and the default 0.75 the height becomes 640 px.
            if (item.imgRate > 0) {
                int height = (int) (width / item.imgRate);
                params.height = height;
            }
            imageView.setLayoutParams(params);
            GlideImageLoader.loadImage(imageView.getContext(), item.dynamicCoverLink, imageView);
        }
        holder.setText(R.id.comics_item_title, item.previewName);
        View vip = holder.findView(R.id.comics_template_free);
        // The badge view is visible only when the item does not need VIP.
        if(!item.isVip) {
            vip.setVisibility(View.VISIBLE);
        }else{
            vip.setVisibility(View.GONE);
        }
    }

}
