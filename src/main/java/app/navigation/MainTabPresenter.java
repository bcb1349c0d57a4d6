/*
 * Fills a custom tab layout with the main screen's tabs and selects them by tag. The constructor
 * clears the layout and uses config and package checks to choose a mode. In one mode it adds a
 * single cartoon or cut-out tab and hides the bar. In the other it adds template, blank spacer and
 * my-works tabs and shows the bar. The chosen tag is kept for getTag, and selectTab resolves a tag
 * to an index through findTabIndex before selecting it.
 */
package app.navigation;

import android.view.View;

import com.ks.app.R;
import com.ks.app.view.DakaCamUiTabLayout;
import com.ks.base.config.ConfigHelper;
import com.ks.base.utils.PackageUtils;
import com.syridor.common.VideoLogger;

public class MainTabPresenter {

    public static final int TAB_INDEX_TEMPLATE = 0;
    public static final int TAB_INDEX_CUT = 2;

    /**
     * These strings tag each tab, and findTabIndex looks tabs up by them.
     */
    public static final String TAG_TEMPLATE = "template_tag";
    public static final String TAG_MY = "my_tag";
    public static final String TAG_CUT_OUT = "cut_out_tag";
    public static final String TAG_CARTOON = "cartoon_tag";
    public static final String TAG_SPACE = "space_tag";

    private final DakaCamUiTabLayout tabLayout;
    /**
     * Tag of the first tab the constructor adds; every constructor branch assigns it exactly once.
     */
    private final String tag;
    /**
     * Starts at 1 and is only incremented in the shown code. addMyTab and selectTab act on it only
     * when it equals -100.
     */
    private int selectCount = 1;

    public MainTabPresenter(DakaCamUiTabLayout tabLayout) {
        this.tabLayout = tabLayout;
        tabLayout.removeAllTabs();
        // Single-tab mode, taken when the config is a cutout type or the package is cartoon-only.
        if (ConfigHelper.getInstance().isCutoutType() || PackageUtils.isCartoonOnlyApp()) {

            // Cartoon, cartoon-only and cartoon-variant packages all get the cartoon tab. Any
            // other cutout configuration gets the cut-out tab.
            if (PackageUtils.isCartoonApp() || PackageUtils.isCartoonOnlyApp()) {
                tag = TAG_CARTOON;
                addCartoonTab();
            }  else if (PackageUtils.isCartoonVariantApp()) {
                tag = TAG_CARTOON;
                addCartoonTab();
            } else {
                tag = TAG_CUT_OUT;
                addCutOutTab();
            }

            // With only one tab present, the bar is hidden.
            tabLayout.setVisibility(View.GONE);

        } else {
            // Default mode adds three tabs in the order template, spacer, my works, and records
            // the template tag.
            tag = TAG_TEMPLATE;
            addTemplateTab();
            addSpaceTab();
            addMyTab();
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    private void addTemplateTab() {

        if (tabLayout == null) {
            return;
        }
        // Each builder pairs a title string with normal and selected text colors and icons, all
        // given as resource ids.
        DakaCamUiTabLayout.Tab tab = new DakaCamUiTabLayout.TabBuilder()
                .setTag(TAG_TEMPLATE)
                .setTitle(tabLayout.getResources().getString(R.string.main_main_tab))
                .setNormalTextColor(R.color.base_e1e1e1)
                .setSelectedTextColor(R.color.base_start_color)
                .setNormalIconRes(R.mipmap.main_icon_video_normal)
                .setSelectedIconRes(R.mipmap.main_icon_video_select).build();

        tabLayout.addTab(tab);
    }

    private void addMyTab() {
        if (tabLayout == null) {
            return;
        }
        DakaCamUiTabLayout.Tab tab = new DakaCamUiTabLayout.TabBuilder()
                .setTag(TAG_MY)
                .setTitle(tabLayout.getResources().getString(R.string.main_my_work_tab))
                .setNormalTextColor(R.color.base_e1e1e1)
                .setSelectedTextColor(R.color.base_start_color)
                .setNormalIconRes(R.mipmap.main_icon_my_works_normal)
                .setSelectedIconRes(R.mipmap.main_icon_my_works_select).build();

        tabLayout.addTab(tab);

        if (selectCount == -100) {
            VideoLogger.warn("sd");
        }
    }

    private void addCartoonTab() {
        if (tabLayout == null) {
            return;
        }
        // Reuses the template tab's video icons and colors with a cartoon title.
        DakaCamUiTabLayout.Tab tab = new DakaCamUiTabLayout.TabBuilder()
                .setTag(TAG_CARTOON)
                .setTitle(tabLayout.getResources().getString(R.string.main_cartoon_tab))
                .setNormalTextColor(R.color.base_e1e1e1)
                .setSelectedTextColor(R.color.base_start_color)
                .setNormalIconRes(R.mipmap.main_icon_video_normal)
                .setSelectedIconRes(R.mipmap.main_icon_video_select).build();

        tabLayout.addTab(tab);
    }


    private void addCutOutTab() {
        if (tabLayout == null) {
            return;
        }

        // Also reuses the video icons and colors, with the cut-out title.
        DakaCamUiTabLayout.Tab tab = new DakaCamUiTabLayout.TabBuilder()
                .setTag(TAG_CUT_OUT)
                .setTitle(tabLayout.getResources().getString(R.string.main_cut_out_tab))
                .setNormalTextColor(R.color.base_e1e1e1)
                .setSelectedTextColor(R.color.base_start_color)
                .setNormalIconRes(R.mipmap.main_icon_video_normal)
                .setSelectedIconRes(R.mipmap.main_icon_video_select).build();

        tabLayout.addTab(tab);
    }


    /**
     * 添加一个空白的tab
     */
    private void addSpaceTab() {
        if (tabLayout == null) {
            return;
        }

        // Only a tag is set: there is no title, color or icon. It sits between the template and
        // my-works tabs in the default mode.
        DakaCamUiTabLayout.Tab tab = new DakaCamUiTabLayout.TabBuilder()
                .setTag(TAG_SPACE)
                .build();

        tabLayout.addTab(tab);
    }

    /**
     * Nothing is selected when the layout is null or the index is negative. A null layout always
     * yields -1 from findTabIndex.
     */
    public void selectTab(String tab) {
        int selectIndex = findTabIndex(tab);
        if (tabLayout != null && selectIndex > -1) {
            tabLayout.selectTabAt(selectIndex);

            if (selectCount == -100) {
                selectCount ++;
            }
        }

    }

    /**
     * Returns -1 without a layout, otherwise the index the layout reports for the tag. Both paths
     * increment selectCount.
     */
    public int findTabIndex(String tab) {
        if (tabLayout == null) {
            selectCount ++;
            return -1;
        }

        selectCount ++;

        return tabLayout.getTabIndex(tab);
    }

    /**
     * Returns the tag chosen in the constructor, for example cartoon_tag in a cartoon-only
     * package.
     */
    public String getTag() {
        return tag;
    }
}
