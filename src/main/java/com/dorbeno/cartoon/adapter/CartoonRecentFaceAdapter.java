/*
 * Shows face image files in a list, each cropped to fill and drawn with rounded corners. A
 * per-adapter delete mode decides whether each row's delete icon is visible when the row is bound.
 */
package com.dorbeno.cartoon.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ks.base.utils.DimensionUtils;
import com.ks.base.utils.GlideImageLoader;
import com.dorbeno.cartoon.R;

import java.io.File;
import java.util.List;

public class CartoonRecentFaceAdapter extends BaseQuickAdapter<File, BaseViewHolder> {

    /**
     * Read only while binding, so after setDeleteMode the caller must rebind rows, e.g. with a
     * notify call, for visible rows to change.
     */
    private boolean deleteMode;

    public CartoonRecentFaceAdapter(@Nullable List<File> data) {
        super(R.layout.cartoon_item_recent_face, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, File item) {
        bindFaceImage(holder, item);
    }

    private void bindFaceImage(BaseViewHolder holder, File item) {
        CardView cardView = (CardView) holder.findView(R.id.face_image_root);
        // When the card root is missing, nothing in the row is bound.
        if (cardView != null) {
            holder.setGone(R.id.face_image, false);
            ImageView imageView = (ImageView) holder.getView(R.id.face_image);
            // The memory cache is skipped, so each bind decodes again from Glide's disk cache or
            // the file. Decoding is limited to 200 x 200 px, and the crop runs before the rounding
            // so the corners round the final square.
            RequestOptions requestOptions = new RequestOptions();
            // The 6dp value is converted to pixels for the view's density before it reaches
            // RoundedCorners.
            requestOptions = requestOptions.skipMemoryCache(true)
                    .override(200)
                    .transform(new CenterCrop(), new RoundedCorners(DimensionUtils.dp2px(imageView.getContext(), 6.0F)));
            GlideImageLoader.loadFileWithOptions(imageView.getContext(), item.getAbsoluteFile(), imageView, requestOptions);
            // The delete icon is gone unless delete mode is on.
            holder.setGone(R.id.face_delete, !deleteMode);
        }
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

}
