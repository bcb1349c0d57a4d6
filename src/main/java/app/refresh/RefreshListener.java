/*
 * Full refresh callback set. It inherits the header, layout and initializer callbacks and adds
 * release, moving, start-animator, finish and state-change events. Depending on the method, the
 * first argument is a RefreshHeader or a SpinnerStyle.
 */
package app.refresh;

public interface RefreshListener extends RefreshCallbacks, LayoutInitializer {

    void onHeaderReleased(com.scwang.smart.refresh.layout.api.RefreshHeader footer, int headerHeight, int extendHeight);

    void onFooterReleased(com.scwang.smart.refresh.layout.api.RefreshHeader header, boolean isSuccess) ;

    /**
     * Moving callbacks carry whether a drag is in progress, a float percent and an offset,
     * alongside the height and extend height.
     */
    void onHeaderMoving(com.scwang.smart.refresh.layout.constant.SpinnerStyle style,boolean isDragging, float percent, int offset, int headerHeight, int extendHeight);

    void onFooterMoving(com.scwang.smart.refresh.layout.api.RefreshHeader footer, boolean isDragging, float percent, int offset, int footerHeight, int extendHeight);

    void onHeaderStartAnimator(com.scwang.smart.refresh.layout.api.RefreshHeader footer, int headerHeight, int extendHeight);

    void onFooterStartAnimator(com.scwang.smart.refresh.layout.constant.SpinnerStyle footer, int footerHeight, int extendHeight);

    void onFooterFinish(com.scwang.smart.refresh.layout.constant.SpinnerStyle footer, int footerHeight, int extendHeight);

    void onFooterStateChanged(com.scwang.smart.refresh.layout.constant.SpinnerStyle newState, boolean oldState);

}
