/*
 * Shows a row of face-image slots backed by a List<File>. A null entry is an empty slot with the
 * add control showing. A non-null file is drawn center-cropped with rounded corners, and its
 * delete control is shown only while showDelete is true.
 */
package com.ks.galberio.imageswap.adapter;

import android.graphics.Color;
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
import com.ks.galberio.R;

import java.io.File;
import java.util.List;

public class ImageSelectAdapter extends BaseQuickAdapter<File, BaseViewHolder> {
    /**
     * Defaults to false. The setter does not refresh rows, so a new value takes effect only when
     * rows are bound again.
     */
    private boolean showDelete;

    public ImageSelectAdapter(@Nullable List<File> data) {
        super(R.layout.image_item_face_select, data);
    }

    /**
     * A null item selects the empty-slot look, so callers can insert null to offer an add button.
     */
    @Override
    protected void convert(@NonNull BaseViewHolder helper, File item) {
        if (item == null) {
            showEmptySlot(helper);
        } else {
            bindFaceImage(helper, item);
        }
    }

    /**
     * Dark card background, with the delete and image views gone and the add view shown. If the
     * layout has no face_image_root, the method returns without changing any views.
     */
    private void showEmptySlot(BaseViewHolder helper) {
        CardView faceRootView = (CardView) helper.findView(R.id.face_image_root);
        // findView returns null when the id is absent, and both binding paths stop here instead of
        // throwing.
        if (faceRootView == null) {
            return;
        }
        faceRootView.setCardBackgroundColor(Color.parseColor("#303335"));
        helper.setGone(R.id.face_delete, true);
        helper.setGone(R.id.face_image, true);
        helper.setGone(R.id.face_add, false);
    }

    /**
     * Sets the opposite of showEmptySlot on every view. A recycled empty slot therefore turns back
     * into an image slot with no leftovers.
     */
    private void bindFaceImage(BaseViewHolder helper, File item) {
        CardView faceRootView = (CardView) helper.findView(R.id.face_image_root);
        if (faceRootView == null) {
            return;
        }
        helper.setGone(R.id.face_image, false);
        faceRootView.setCardBackgroundColor(Color.WHITE);
        ImageView faceImage = helper.getView(R.id.face_image);
        // CenterCrop runs before RoundedCorners, so the 6dp corners are cut on the cropped frame
        // that is actually displayed.
        final RequestOptions requestOptions = new RequestOptions()
                .transform(new CenterCrop(), new RoundedCorners(
                                DimensionUtils.dpToPx(faceImage.getContext(), 6.0F)
                        )
                );
        GlideImageLoader.loadFileWithOptions(faceImage.getContext(), item.getAbsoluteFile(), faceImage, requestOptions);
        // The delete control is gone whenever showDelete is false.
        helper.setGone(R.id.face_delete, !showDelete);
        helper.setGone(R.id.face_add, true);
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }
}
