/*
 * Shows recently used face images read from files. Each cell loads its file through Glide,
 * bypassing the memory cache, decoded at 200 px and center-cropped. A delete badge is shown on
 * every cell only while deleteMode is on.
 */
package com.ks.videoedit.adapter;

import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ks.base.utils.GlideImageLoader;
import com.ks.videoedit.R;

import java.io.File;
import java.util.List;

/**
 * 最近使用的脸
 */

public class DakaCamVideoEditRecentFaceAdapter extends BaseQuickAdapter<File, BaseViewHolder> {
    private boolean deleteMode;
    public DakaCamVideoEditRecentFaceAdapter(List<File> data) {
        super(R.layout.dakacam_item_recent_face, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, File item) {
        bindFace(helper, item);
    }

    private void bindFace(@NonNull BaseViewHolder helper, File item) {
        // Makes the image visible again, since a recycled holder may come with a different
        // visibility.
        helper.setGone(R.id.video_edit_face_image, false);
        ImageView imageView = helper.getView(R.id.video_edit_face_image);
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(true)
                .override(200)
                .transform(new CenterCrop()); // 适配 ScaleType
        GlideImageLoader.loadFileWithOptions(imageView.getContext(),item.getAbsoluteFile(), imageView,options);
        // The badge is gone unless deleteMode is on.
        helper.setGone(R.id.face_delete , ! deleteMode);
    }

    public void setDeleteMode(boolean dakaCam) {
        // Stores the flag only, so cells change on their next bind once the caller refreshes the
        // list.
        this.deleteMode = dakaCam;
    }
}
