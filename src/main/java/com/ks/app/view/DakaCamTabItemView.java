/*
 * Draws one tab of the tab bar as a title and an icon. bindTab links a Tab object and this view
 * both ways, and refresh redraws the title, bold weight, colour and icon from the tab's selected
 * flag. The child views are looked up in onFinishInflate, so an instance has to come from the
 * inflated layout, as inflate2 does, before bindTab or refresh is called.
 */
package com.ks.app.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ks.app.R;
import com.syridor.common.ResUtil;

public class DakaCamTabItemView extends ConstraintLayout {

    private TextView nameView;
    private DakaCamUiTabLayout.Tab tab;
    private ImageView iconView;

    public DakaCamTabItemView(Context context) {
        super(context);
    }

    public DakaCamTabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DakaCamTabItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The cast holds only because the root element of main_tablayout_item is this class.
     */
    public static DakaCamTabItemView inflate2(ViewGroup parent) {
        return (DakaCamTabItemView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.main_tablayout_item, parent, false);
    }

    public void setTitle(String title) {
        // Null or empty titles are ignored, so the old text stays.
        if (nameView != null && !TextUtils.isEmpty(title)) {
            nameView.setText(title);
        }
    }

    public DakaCamUiTabLayout.Tab getBindTab() {
        if (tab != null) {
            return tab;
        }
        return null;
    }

    /**
     * Stores the tab, points tab.itemView back at this view and redraws at once; tab must not be
     * null.
     */
    public void bindTab(DakaCamUiTabLayout.Tab tab) {
        this.tab = tab;
        tab.itemView = DakaCamTabItemView.this;
        refresh();
    }

    private void applyTabStyle() {
        // Fake bold thickens the glyphs through the paint, so the typeface itself is not changed.
        nameView.getPaint().setFakeBoldText(tab.selected);
        nameView.setText(tab.title);
        int color = tab.selected ? tab.selectedTextColor : tab.normalTextColor;
        // Colours are resource ids; 0, the builder's default, leaves the current text colour
        // untouched.
        if (color > 0) {
            nameView.setTextColor(ResUtil.getColorRes(color));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        nameView = (TextView) findViewById(R.id.name);
        iconView = findViewById(R.id.icon);
    }

    /**
     * Does nothing until a tab is bound. For example, a selected tab gets bold text,
     * selectedTextColor and selectedIconRes.
     */
    public void refresh() {
        if (tab == null) {
            return;
        }
        applyTabStyle();
        iconView.setImageResource(tab.selected ? tab.selectedIconRes : tab.normalIconRes);
    }
}
