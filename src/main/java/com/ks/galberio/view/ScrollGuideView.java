/*
 * Builds a translucent overlay with a centred white hint text, then adds it over an Activity's
 * content view or removes it from its parent. show and dismiss can be called any number of times:
 * a shown view is not added twice, and an unattached one is simply left alone.
 */
package com.ks.galberio.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ks.galberio.R;

/**
 * Full-screen "swipe up" hint laid over the activity's content until dismissed.
 */
public class ScrollGuideView extends FrameLayout {

    public ScrollGuideView(Context context) {
        super(context);
        setBackgroundColor(0x99000000);
        TextView hint = new TextView(context);
        hint.setText(R.string.dakacam_scroll_guide);
        hint.setTextColor(Color.WHITE);
        // setTextSize with only a number takes the value in scaled pixels, so the hint follows the
        // user's font size setting.
        hint.setTextSize(18);
        addView(hint, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Needs an Activity context: the hint covers its android.R.id.content. */
    public void show() {
        // A view that already has a parent, or whose context is not an Activity, is left as it is,
        // so repeated calls add it at most once.
        if (getParent() == null && getContext() instanceof Activity) {
            ViewGroup content = ((Activity) getContext()).findViewById(android.R.id.content);
            if (content != null) {
                // Added last, with MATCH_PARENT on both axes, it draws over all existing content.
                content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
    }

    public void dismiss() {
        // Works on whatever parent holds the view; when there is none, nothing happens.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
