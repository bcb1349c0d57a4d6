/*
 * Binds each ImageEntity in a paged list to the image_item_detail layout. The cover shows the
 * preview picture, the nickname label appears only when there is a nickname, and the avatar is
 * loaded through GlideImageLoader with CircleCropTransformation(2.0F, white) and a default avatar
 * image.
 */
package com.ks.galberio.imageswap.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ks.base.utils.GlideImageLoader;
import com.ks.base.views.CircleCropTransformation;
import com.ks.galberio.R;
import com.ks.galberio.imageswap.entity.ImageEntity;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ImageDetailAdapter extends BaseQuickAdapter<ImageEntity, BaseViewHolder> implements LoadMoreModule {
    public ImageDetailAdapter(@Nullable List<ImageEntity> data) {
        super(R.layout.image_item_detail, data);
    }

    /**
     * Views are recycled, so each call sets cover and nickname visibility explicitly rather than
     * relying on the state left by an earlier row.
     */
    @Override
    protected void convert(@NotNull BaseViewHolder helper, ImageEntity item) {
        helper.setVisible(R.id.coverView, true);
        ImageView cover = helper.getView(R.id.coverView);
        GlideImageLoader.loadImageWithOptions(cover.getContext(), item.previewPic, cover, GlideImageLoader.defaultOptions());
        // A null or empty nickname hides the label. setText below still runs, but it writes into a
        // gone view.
        helper.setGone(R.id.detail_nick_name, TextUtils.isEmpty(item.nickname));
        helper.setText(R.id.detail_nick_name, item.nickname);
        ImageView headImage = helper.getView(R.id.detail_user_head);
        // The default avatar is both the placeholder and the error image, so a null or failing
        // headImg still shows an avatar.
        RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.image_icon_avatar_default).error(R.mipmap.image_icon_avatar_default)
                .transform(new CircleCropTransformation(2.0F, Color.WHITE));
        GlideImageLoader.loadImageWithOptions(headImage.getContext(), item.headImg, headImage, requestOptions);
    }
}
