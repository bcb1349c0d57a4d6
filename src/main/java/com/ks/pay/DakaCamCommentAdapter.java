/*
 * Binds each DakaCamPayComment to a comment row: a circle-cropped avatar loaded through Glide, the
 * name, the content, and a tag label that is hidden when the tag is missing.
 */
package com.ks.pay;

import android.graphics.Color;
import android.text.TextUtils;

import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ks.base.utils.GlideImageLoader;
import com.ks.base.views.CircleCropTransformation;
import com.syridor.pay.R;

import java.util.List;

public class DakaCamCommentAdapter extends BaseQuickAdapter<DakaCamPayComment, BaseViewHolder> {

    public DakaCamCommentAdapter(List<DakaCamPayComment> list) {
        super(R.layout.dakacam_pay_item_comment, list);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, DakaCamPayComment payComment) {
        RequestOptions options = new RequestOptions()
                .transform(new CircleCropTransformation(1.0F, Color.WHITE));
        GlideImageLoader.loadImageWithOptions(getContext(), payComment.head, baseViewHolder.getView(R.id.pay_comment_head), options);
        baseViewHolder.setText(R.id.pay_comment_name, payComment.name);
        baseViewHolder.setText(R.id.pay_comment_tag, payComment.tag);
        // TextUtils.isEmpty covers both null and "", so either one hides the tag view.
        baseViewHolder.setGone(R.id.pay_comment_tag, TextUtils.isEmpty(payComment.tag));
        baseViewHolder.setText(R.id.pay_comment_content, payComment.content);
    }
}
