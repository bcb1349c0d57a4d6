/*
 * Lays tabs out in a horizontal row, where each tab is drawn by a DakaCamTabItemView and takes an
 * equal share of the width. The tabs list and the child views are kept in the same order, so one
 * position indexes both. A click on an item view reaches onTabClicked, which lets the listener
 * veto it through interceptSelect; selectTab then flips the selected flags, redraws both tabs and
 * reports the change. Tabs are usually made with TabBuilder, and each Tab keeps a reference to its
 * view so it can redraw itself.
 */
package com.ks.app.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class DakaCamUiTabLayout extends LinearLayout {

    /**
     * Optional; when it is null, clicks select tabs directly and no callbacks are sent.
     */
    private OnTabSelectedListener listener;
    /**
     * The tab last selected through selectTab, or null before the first selection.
     */
    private Tab selectedTab;
    private List<Tab> tabs = new ArrayList<>();

    public DakaCamUiTabLayout(Context context) {
        super(context);
        initView(context);
    }

    /**
     * When interceptSelect returns true, the click is dropped: no tab changes state and no
     * callback follows.
     */
    private void onTabClicked(DakaCamTabItemView view, View v) {
        Tab tab = view.getBindTab();
        if (listener != null) {
            if (!listener.interceptSelect(tab)) {
                selectTab(tab);
            }
        } else {
            selectTab(tab);
        }
    }


    /**
     * Selects the tab; selecting the current tab again only notifies the listener.
     *
     * @param tab
     */
    private void selectTab(Tab tab) {
        // Tabs are compared by identity, not by equals.
        if (selectedTab == tab) {
            if (listener != null) {
                listener.onTabSelected(tab, true);
            }
            return;
        }
        // The old tab is cleared and redrawn before the new one is marked, and selectedTab is
        // reassigned only at the end, so getLastSelectedTab still returns the previous tab inside
        // onTabSelected. Both tabs need a bound itemView, which addTab and insertTab provide.
        if (selectedTab != null) {
            selectedTab.selected = false;
            selectedTab.itemView.refresh();
            if (listener != null) {
                listener.onTabUnselected(selectedTab);
            }
        }

        tab.selected = true;
        tab.itemView.refresh();
        if (listener != null) {
            listener.onTabSelected(tab, false);
        }
        selectedTab = tab;
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        // Colour 0 is fully transparent ARGB.
        setBackgroundColor(0);
    }

    /**
     * Here the layout is the parent only for layout params; addTab or insertTab attaches the view
     * afterwards. bindTab sets tab.itemView, which selectTab relies on.
     */
    private DakaCamTabItemView createTabView(Tab tab) {
        DakaCamTabItemView view = DakaCamTabItemView.inflate2(DakaCamUiTabLayout.this);
        view.bindTab(tab);
        view.setOnClickListener(v -> onTabClicked(view, v));
        return view;
    }

    /**
     * Returns null for a position at or past the end of the list.
     */
    public Tab getTab(int position) {
        if (tabs != null && position < tabs.size()) {
            return tabs.get(position);
        }
        return null;
    }

    public void removeAllTabs() {
        if (tabs != null) {
            tabs.clear();
        } else {
            tabs = new ArrayList<>();
        }
        removeAllViews();
    }

    /**
     * Compares with tag.equals against each tab's tag and returns the first match; it returns -1
     * for a null tag, an empty list or no match.
     */
    public int getTabIndex(Object tag) {
        if (tag != null && tabs != null && tabs.size() > 0) {
            for (int i = 0; i < tabs.size(); i++) {
                if (tag.equals(tabs.get(i).tag)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public void addTab(Tab tab) {
        if (tab == null) {
            return;
        }
        if (tabs == null) {
            tabs = new ArrayList<>();
        }
        tabs.add(tab);
        DakaCamTabItemView tabView = createTabView(tab);
        // Width 0 with weight 1 and height MATCH_PARENT (-1) gives every tab the same width; for
        // example, four tabs in a 400 px row get 100 px each.
        addView(tabView, new LayoutParams(0, -1, 1.0f));
    }

    public void removeTab(int position) {
        if (tabs != null && position < tabs.size()) {
            // Removing from the list and from the view group at the same index keeps the two
            // aligned.
            tabs.remove(position);
            removeViewAt(position);
        }
    }

    public void insertTab(int position, Tab tab) {
        if (tab == null) {
            return;
        }
        if (tabs == null) {
            tabs = new ArrayList<>();
        }
        // Using the same position in the list and among the views keeps them aligned; a position
        // outside 0..size throws from ArrayList.add.
        tabs.add(position, tab);
        DakaCamTabItemView tabView = createTabView(tab);
        addView(tabView, position, new LayoutParams(0, -1, 1.0f));
    }

    public DakaCamUiTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DakaCamUiTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public Tab getLastSelectedTab() {
        return selectedTab;
    }

    public int getTabCount() {
        return tabs == null ? 0 : tabs.size();
    }

    public void setTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Positions out of range, negative ones included, are ignored.
     */
    public void  selectTabAt(int position){
        if (tabs == null) {
            return;
        }
        if (position >= 0 && position<tabs.size()){
            selectTab(tabs.get(position));
        }
    }

    /**
     * An abstract class rather than an interface, so interceptSelect can default to false and let
     * every click through.
     */
    public static abstract class OnTabSelectedListener {
        public boolean interceptSelect(Tab tab) {
            return false;
        }

        /**
         * selectedAgain is true when the clicked tab was already the selected one.
         */
        public abstract void onTabSelected(Tab tab, boolean selectedAgain);

        public abstract void onTabUnselected(Tab lastSelectedTab);
    }


    /**
     * Values held in Tab.mode.
     */
    public class TabMode {

        public static final int MODE_0 = 0;
        public static final int MODE_1 = 1;
        public static final int MODE_2 = 2;
        public static final int MODE_3 = 3;
    }

    public static interface TabIconUpdater {
        void applyIcon(DakaCamUiTabLayout.Tab tab, ImageView icon, boolean selected);
    }

    /**
     * Collects tab settings through chained setters, then either makes a new Tab with build or
     * overwrites an existing one with applyTo. Ints that are never set stay 0, and position stays
     * NO_POSITION.
     */
    public static class TabBuilder {


        private int mode;
        private boolean selected;
        private String title;
        private TabIconUpdater iconUpdater;
        private int normalTextColor;
        private int selectedTextColor;
        private int position = Tab.NO_POSITION;
        private int badgeCount;
        private int normalIconRes;
        private Object tag;
        private int selectedIconRes;
        private int[] tagIds;

        /**
         * Copies every field except tagIds onto an existing tab, then redraws it if it is bound to
         * a view. A tab that is already selected stays selected, since the layout owns that state.
         */
        public void applyTo(Tab tab) {
            if (tab != null) {
                tab.mode = mode;
                tab.title = title;
                tab.iconUpdater = iconUpdater;
                tab.selected = tab.selected || selected;
                tab.badgeCount = badgeCount;
                tab.normalIconRes = normalIconRes;
                tab.selectedIconRes = selectedIconRes;
                tab.normalTextColor = normalTextColor;
                tab.selectedTextColor = selectedTextColor;
                tab.tag = tag;
                tab.position = position;
                tab.refresh();
            }
        }

        /**
         * Unlike applyTo, this also copies tagIds and takes selected as given; the new tab has no
         * itemView until it is added to a layout.
         */
        public Tab build() {
            Tab tab = new Tab();
            tab.mode = mode;
            tab.title = title;
            tab.iconUpdater = iconUpdater;
            tab.selected = selected;
            tab.badgeCount = badgeCount;
            tab.normalIconRes = normalIconRes;
            tab.selectedIconRes = selectedIconRes;
            tab.normalTextColor = normalTextColor;
            tab.selectedTextColor = selectedTextColor;
            tab.tag = tag;
            tab.position = position;
            tab.tagIds = tagIds;
            return tab;
        }

        public TabBuilder setSelectedTextColor(int selectedTextColor) {
            this.selectedTextColor = selectedTextColor;
            return this;
        }

        public TabBuilder setIconUpdater(TabIconUpdater updater) {
            this.iconUpdater = updater;
            return this;
        }

        public TabBuilder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public TabBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public TabBuilder setSelectedIconRes(int iconRes) {
            this.selectedIconRes = iconRes;
            return this;
        }

        public int getMode() {
            return mode;
        }

        public TabBuilder setNormalTextColor(int normalTextColor) {
            this.normalTextColor = normalTextColor;
            return this;
        }

        public TabBuilder setNormalIconRes(int normalIconRes) {
            this.normalIconRes = normalIconRes;
            return this;
        }

        public TabBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public TabBuilder setTagIds(int[] tagIds) {
            this.tagIds = tagIds;
            return this;
        }

        public TabBuilder setBadgeCount(int count) {
            this.badgeCount = count;
            return this;
        }
    }

    /**
     * Data shared by the builder, the layout and the item view; itemView is set by
     * DakaCamTabItemView.bindTab and stays null until the tab is added to a layout.
     */
    public static class Tab {

        public static final int DEFAULT_MODE = TabMode.MODE_0;
        public static final int NO_POSITION = -1;
        public static final int MAX_BADGE_COUNT = 99;
        public int mode = DEFAULT_MODE;
        public String title;
        public boolean selected;
        public int normalIconRes;
        public int selectedIconRes;
        public Object tag;
        public DakaCamTabItemView itemView;

        TabIconUpdater iconUpdater;
        int selectedTextColor;
        int normalTextColor;
        int position = NO_POSITION;
        public int badgeCount;
        public int[] tagIds;

        /**
         * Empty titles are ignored, and a tab not yet bound to a view keeps its old title as well,
         * because the field is written only when itemView is set.
         */
        public void setTitle(String title){
            if (TextUtils.isEmpty(title)){
                return;
            }
            if (itemView != null){
                this.title = title;
                itemView.setTitle(title);
            }
        }

        public void refresh() {
            if (itemView != null) {
                itemView.refresh();
            }
        }

        /**
         * MODE_0, the default, and MODE_1 return true; MODE_2 and MODE_3 return false.
         */
        public boolean isSelectableMode() {
            return mode == TabMode.MODE_1 || mode == TabMode.MODE_0;
        }
    }
}
