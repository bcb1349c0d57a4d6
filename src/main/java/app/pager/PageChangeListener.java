/*
 * Callbacks for a page being shown, hidden or destroyed, and for pager scroll, scroll-state and
 * selection changes.
 */
package app.pager;

public interface PageChangeListener {
    void onPageShown();

    void onPageHidden();

    void onPageDestroyed();

    void onPageScrollStateChanged(int state);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);
}
