// Stand-in for MagicIndicator's IPagerNavigator: what MagicIndicator shows and feeds page events.
package net.lucode.hackware.magicindicator.abs;

/**
 * Unlike the library's interface, this one has no attach or detach callbacks.
 */
public interface IPagerNavigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void notifyDataSetChanged();
}
