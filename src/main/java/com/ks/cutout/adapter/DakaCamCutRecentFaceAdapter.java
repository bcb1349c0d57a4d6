/*
 * Adapter that lists recent face images from local files as small centre-cropped thumbnails. An
 * optional delete marker is shown on each item, depending on the adapter-wide showDelete flag.
 */
package com.ks.cutout.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ks.base.utils.GlideImageLoader;
import com.ks.cutout.R;

import java.io.File;
import java.util.List;

public class DakaCamCutRecentFaceAdapter extends BaseQuickAdapter<File, BaseViewHolder> {

    /**
     * Read only when a row binds, so after setShowDelete the rows change only once they are
     * rebound.
     */
    private boolean showDelete;

    private void bindFace(BaseViewHolder holder, File imageFile) {
        int imageId = R.id.cutout_face_image;
        holder.setGone(imageId, false);
        ImageView imageView = holder.getView(imageId);
        // Bypasses the memory cache so that a file rewritten at the same path is decoded again; it
        // decodes to 200 by 200 and crops to the centre.
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(true).override(200).transform(new CenterCrop());
        GlideImageLoader.loadFileWithOptions(imageView.getContext(), imageFile.getAbsoluteFile(), imageView, options);
        holder.setGone(R.id.face_delete, !showDelete);
    }

    public DakaCamCutRecentFaceAdapter(@Nullable List<File> data) {
        super(R.layout.dakacam_cut_item_recent_face, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, File imageFile) {
        bindFace(holder, imageFile);
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }
}
