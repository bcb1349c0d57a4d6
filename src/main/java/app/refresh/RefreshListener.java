package app.refresh;

/**
 * Adds header and footer release, moving, animator, finish and state callbacks on top of the
 * attach and initialize callbacks.
 */
public interface RefreshListener extends RefreshCallbacks, LayoutInitializer {

    void onHeaderReleased(refreshapi.RefreshHeader footer, int headerHeight, int extendHeight);

    void onFooterReleased(refreshapi.RefreshHeader header, boolean isSuccess) ;

    void onHeaderMoving(refreshapi.SpinnerStyle style,boolean isDragging, float percent, int offset, int headerHeight, int extendHeight);

    void onFooterMoving(refreshapi.RefreshHeader footer, boolean isDragging, float percent, int offset, int footerHeight, int extendHeight);

    void onHeaderStartAnimator(refreshapi.RefreshHeader footer, int headerHeight, int extendHeight);

    void onFooterStartAnimator(refreshapi.SpinnerStyle footer, int footerHeight, int extendHeight);

    void onFooterFinish(refreshapi.SpinnerStyle footer, int footerHeight, int extendHeight);

    void onFooterStateChanged(refreshapi.SpinnerStyle newState, boolean oldState);

}
