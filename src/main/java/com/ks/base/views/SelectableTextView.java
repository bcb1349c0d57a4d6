/*
 * Pager title text view for the indicator's measurable title interface. It switches colour, bold
 * and an optional text size on selection, and scales between 0.8 and 1.0 during swipes. init sets
 * centred, single-line, ellipsized text at 18dp with 8dp side padding and default colours. The
 * size-taking constructor then stores the selected and normal sizes used later by onSelected and
 * onDeselected. The four getContent methods estimate the text's box from paint metrics around the
 * view's centre.
 */
package com.ks.base.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.ks.base.R;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView;
import app.utils.DisplayUtils;

public class SelectableTextView extends AppCompatTextView implements IMeasurablePagerTitleView {

    protected int normalColor;
    protected int selectedColor;
    protected int normalTextSize;
    /**
     * Zero, the default, means onSelected leaves the text size unchanged.
     */
    private int selectTextSize;

    public SelectableTextView(Context context) {
        super(context, null);
        init(context);
    }

    public SelectableTextView(Context context, int selectTextSize, int normalTextSize) {
        this(context);
        setNormalTextSize(normalTextSize);
        setSelectTextSize(selectTextSize);
    }

    private void init(Context context) {
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        int padding = DisplayUtils.dpToPx(context, 8.0);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        setNormalColor(Color.parseColor("#FFD9D9D9"));
        setSelectedColor(ContextCompat.getColor(getContext(), R.color.base_start_color));
    }

    /**
     * 选中时的样式
     */
    @Override
    public void onSelected(int selectedIndex, int itemCount) {
        setTextColor(selectedColor);
        getPaint().setFakeBoldText(true);
        // Sizes are applied in dp; a value of 0 or less keeps whatever size is current.
        if (selectTextSize > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, selectTextSize);
        }
    }

    /**
     * 未选中时的样式
     */
    @Override
    public void onDeselected(int selectedIndex, int itemCount) {
        setTextColor(normalColor);
        getPaint().setFakeBoldText(false);
        if (normalTextSize > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, normalTextSize);
        }
    }

    @Override
    public int getContentBottom() {
        Paint.FontMetrics fontMetrics = getPaint().getFontMetrics();
        // The full font height from the top to the bottom metric, centred on the view's vertical
        // middle; it is measured from the view's own top, unlike the left and right values, which
        // add getLeft().
        float fontHeight = fontMetrics.bottom - fontMetrics.top;
        return (int) (getHeight() / 2 + fontHeight / 2);
    }

    @Override
    public int getContentLeft() {
        Rect rect = new Rect();
        String str = "";
        // For multi-line text, the line with the most characters is measured, which need not be
        // the widest in pixels.
        if (getText().toString().contains("\n")) {
            String[] temp = getText().toString().split("\\n");
            for (String s : temp) {
                if (s.length() > str.length()) {
                    str = s;
                }
            }
        } else {
            str = getText().toString();
        }
        getPaint().getTextBounds(str, 0, str.length(), rect);
        int textWidth = rect.width();

        // The horizontal centre in parent coordinates minus half the text width: left 100, width
        // 200 and text width 80 give 160.
        return getLeft() + getWidth() / 2 - textWidth / 2;
    }

    @Override
    public int getContentRight() {
        Rect rect = new Rect();
        String str = "";
        if (getText().toString().contains("\n")) {
            String[] temp = getText().toString().split("\\n");
            for (String s : temp) {
                if (s.length() > str.length()) {
                    str = s;
                }
            }
        } else {
            str = getText().toString();
        }
        getPaint().getTextBounds(str, 0, str.length(), rect);
        int textWidth = rect.width();

        // Uses the same centring as getContentLeft but adds half the width, so the earlier example
        // gives 240.
        return getLeft() + getWidth() / 2 + textWidth / 2;
    }

    @Override
    public int getContentTop() {
        Paint.FontMetrics fontMetrics = getPaint().getFontMetrics();
        float fontHeight = fontMetrics.bottom - fontMetrics.top;
        return (int) (getHeight() / 2 - fontHeight / 2);
    }

    /**
     * Grows linearly with positionOffset: 0 gives 0.8, 0.5 gives 0.9 and 1 gives 1.0.
     */
    @Override
    public void onEnter(int selectedIndex, int itemCount, float positionOffset, boolean selectToRight) {
        // 最小放大0.8倍,最大放大1.0倍
        float scale = 0.8f + (1f - 0.8f) * positionOffset;
        setScaleX(scale);
        setScaleY(scale);
    }

    /**
     * Mirror of onEnter: offset 0 gives 1.0 and offset 1 gives 0.8.
     */
    @Override
    public void onLeave(int selectedIndex, int itemCount, float positionOffset, boolean selectToRight) {
        // 最大放大1.0倍,最小放大0.8倍
        float scale = 1.0f + (0.8f - 1.0f) * positionOffset;
        setScaleX(scale);
        setScaleY(scale);
    }

    public int getNormalColor() {
        return normalColor;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public void setNormalTextSize(int normalTextSize) {
        this.normalTextSize = normalTextSize;
    }

    public void setSelectTextSize(int selectTextSize) {
        this.selectTextSize = selectTextSize;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    /**
     * Only the left and right padding change; top and bottom are set to 0.
     */
    public void setTextPadding(int padding) {
        setPadding(padding, 0, padding, 0);
    }

    public void setLeftIcon(Drawable drawable) {
        if (getContext() == null || drawable == null) {
            return;
        }
        // The icon bounds are an 18dp square; setCompoundDrawables uses those bounds, and the
        // padding of 10 is in pixels.
        int w = DisplayUtils.dpToPx(getContext(), 18.0);
        drawable.setBounds(0, 0, w, w);
        setCompoundDrawables(drawable, null, null, null);
        setCompoundDrawablePadding(10);
    }
}
