/*
 * Shows a list of local face image files as 200-pixel, centre-cropped thumbnails, each with a
 * delete icon whose visibility follows one adapter-wide delete-mode flag. The flag is read at bind
 * time, so a change set through the setter appears only on rows bound afterwards.
 */
package com.ks.galberio.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ks.base.utils.GlideImageLoader;
import com.ks.galberio.R;

import java.io.File;
import java.util.List;

public class DakaCamRecentFaceAdapter extends BaseQuickAdapter<File, BaseViewHolder> {
    /**
     * Shared by every row: true shows the delete icon on each bound item, false hides it.
     */
    private boolean deleteMode;

    public DakaCamRecentFaceAdapter(@Nullable List<File> data) {
        super(R.layout.dakacam_galberio_item_recent_face, data);
    }

    /**
     * Implement this method and use the helper to adapt the view to the given item.
     *
     * @param helper A fully initialized helper.
     * @param item   The item that needs to be displayed.
     */
    @Override
    protected void convert(@NonNull BaseViewHolder helper, File item) {
        loadFaceImage(helper, item);
    }

    private void loadFaceImage(BaseViewHolder helper, File file) {
        // Makes the face image visible in case a recycled holder had it gone.
        helper.setGone(R.id.galberio_face_imageview, false);
        ImageView imageView = helper.getView(R.id.galberio_face_imageview);
        // Bypasses Glide's memory cache so the bitmap is not reused from memory; override(200)
        // asks for a 200x200 decode, and CenterCrop fills that square by trimming the longer side.
        RequestOptions options = new RequestOptions().skipMemoryCache(true)
                .override(200)
                .transform(new CenterCrop());
        GlideImageLoader.loadFileWithOptions(imageView.getContext(), file.getAbsoluteFile(), imageView, options);
        // Delete icon is gone unless delete mode is on, e.g. deleteMode false gives setGone(true).
        helper.setGone(R.id.face_delete_imageview, !deleteMode);
    }

    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }
}
