/*
 * Lays out ImageEntity items in a two-column, paged grid. Each cover's width is half the screen
 * minus 40dp. Its height comes from the item's imgRate (width divided by height). The cover source
 * is an animated webp or the static preview, and a badge is hidden for vip or banner items.
 * Binding a row also sets the entity's isReport flag.
 */
package com.ks.galberio.imageswap.adapter;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ks.base.utils.DimensionUtils;
import com.ks.base.utils.GlideImageLoader;
import com.ks.base.utils.ScreenUtils2;
import com.ks.galberio.R;
import com.ks.galberio.imageswap.entity.ImageEntity;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ImageListAdapter extends BaseQuickAdapter<ImageEntity, BaseViewHolder> implements LoadMoreModule {
    private int coverSize = 0;

    public ImageListAdapter(@Nullable List<ImageEntity> data) {
        super(R.layout.image_item_list, data);
    }

    /**
     * Runs for every bind. The reported flag is set before any view work.
     */
    @Override
    protected void convert(@NotNull BaseViewHolder helper, ImageEntity item) {
        markReported(item);
        ImageView cover = helper.getView(R.id.video_cover);
        ViewGroup.LayoutParams params0 = cover.getLayoutParams();
        // The cast requires the cover's parent in image_item_list to be a FrameLayout; any other
        // parent throws ClassCastException.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) params0;
        // Example: a 1080px screen at density 3 gives 40dp = 120px, so each cover is (1080 - 120)
        // / 2 = 480px wide.
        final int coverWidth = (ScreenUtils2.getScreenWidth() - DimensionUtils.dpToPx(cover.getContext(), 40.0F)) / 2;
        params.width = coverWidth;
        // With the default imgRate 0.5625, the height is 480 / 0.5625 = 853px. A rate of zero or
        // less skips the division, so the height already in the params is kept.
        if (item.imgRate > 0) {
            params.height = (int) (coverWidth / item.imgRate);
        }
        cover.setLayoutParams(params);
        // The webp path is taken only when coverLinkType is 2 and dynamicCoverLink is non-empty.
        // Otherwise previewPic is loaded.
        if(item.isWebp()){
            GlideImageLoader.loadWebpWithPlaceholder(cover.getContext(), item.dynamicCoverLink, cover);
        }else{
            GlideImageLoader.loadImageWithPlaceholder(cover.getContext(), item.previewPic, cover);
        }
        helper.setGone(R.id.video_free, item.isVip || item.isBanner());
    }

    public void setCoverSize(int coverSize) {
        this.coverSize = coverSize;
    }

    /**
     * Sets isReport the first time an entity is bound. Later binds of the same entity return at
     * once.
     */
    private void markReported(ImageEntity item) {
        if(item.isReport){
            return;
        }
        item.isReport = true;
    }
}
