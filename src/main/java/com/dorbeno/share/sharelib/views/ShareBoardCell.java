/*
 * Compound view that inflates share_board_cell into itself and offers setters for its label text,
 * its label color and its icon background. Every constructor path ends in initViews, which binds
 * the text and image views and then applies the stored color ids, which are still -1 at that
 * point.
 */
package com.dorbeno.share.sharelib.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dorbeno.share.R;
import com.syridor.common.ResUtil;

public class ShareBoardCell extends FrameLayout {
    private TextView textView;
    private ImageView imageView;
    /**
     * -1 means that no color resource was set, and setColors then falls back to dark gray #444444.
     */
    private int textColorId = -1;
    private int iconColorId = -1;

    public ShareBoardCell(Context context) {
        this(context, null);
    }

    public ShareBoardCell(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareBoardCell(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.share_board_cell, this);
        textView = view.findViewById(R.id.share_cell_tv);
        imageView = view.findViewById(R.id.share_cell_iv);
        setColors(textColorId, iconColorId);
    }

    /**
     * Before the views are bound, this returns without storing anything. A value of -1 selects the
     * default gray, and any other value is looked up as a color resource id.
     */
    public void setColors(int textColor, int iconColor) {
        if (textView ==null){
            return;
        }
        this.textColorId =  textColor;
        this.iconColorId =iconColor;

        int dftTextColor = Color.parseColor("#444444");

        if (textColor == -1) {
            textView.setTextColor(dftTextColor);
        } else {
            textView.setTextColor(ResUtil.getColorRes(textColor));
        }

    }

    /**
     * Negative ids are ignored, so passing -1 leaves the current icon in place. The resource is
     * set as the view's background, not as its image source.
     */
    public void setImage(int res) {
        if (res >= 0 && imageView != null) {
            imageView.setBackground(ResUtil.getDrawableRes(res));
        }
    }

    public void setImage(Drawable drawable) {
        if (drawable != null && imageView != null) {
            imageView.setBackground(drawable);
        }
    }

    /**
     * Null or empty text is ignored, and the previous label stays.
     */
    public void setText(String tx) {
        if (!TextUtils.isEmpty(tx) && textView != null) {
            textView.setText(tx);
        }
    }
}
