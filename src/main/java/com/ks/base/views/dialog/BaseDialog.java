/*
 * A Dialog base class that shows and dismisses only while ApplicationHolder reports the stored
 * context as valid. It reports visibility changes to one SnapItemListener, which is registered
 * through the ScrollHost methods. attach and detach route to show and dismiss. notifyShown fires
 * after a successful show. notifyDismissed fires after a dismiss, or when either show or dismiss
 * throws, and it then drops the listener. So each registration gets at most one deselect callback.
 * Subclasses share the construction context through the protected field.
 */
package com.ks.base.views.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.ks.base.utils.DensityUtils;
import com.ks.base.utils.ScreenUtils;
import com.ks.base.views.ScrollHost;
import com.ks.base.views.SnapItemListener;
import com.syridor.common.ApplicationHolder;

public class BaseDialog extends Dialog implements ScrollHost {

    /**
     * Holds the exact object passed to the constructor, which Dialog may wrap in a themed context;
     * getActivity and every validity check read this field.
     */
    protected Context context;

    private SnapItemListener stateListener;

    public BaseDialog(Context context,int styleId){
        super(context,styleId);
        this.context = context;
    }

    @Override
    public void attach() {
        show();
    }

    public void notifyShown(){
        if (stateListener != null) {
            stateListener.onSnapItemSelected(this);
        }
    }
    public void notifyDismissed(){
        if (stateListener != null) {
            stateListener.onSnapItemDeselected(this);
            // Clearing the listener stops a second dismiss, or a later failure, from reporting
            // deselection again; setScrollCallback must be called again to get events for a later
            // show.
            stateListener = null;
        }
    }

    protected ViewGroup.LayoutParams createLayoutParams() {
        // Example: on a 1080 px wide screen at 3x density, 56 dp is 168 px, so the width is 912 px
        // and the height wraps the content.
        int width = ScreenUtils.getScreenWidth() - DensityUtils.dpToPx(getContext(), 56);
        return new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void dismiss() {
        try{
            // When the dialog is not showing or the context is invalid, nothing is dismissed and
            // the listener is not told.
            if ((this.isShowing()) && ApplicationHolder.isContextValid(context)) {
                super.dismiss();
                notifyDismissed();
            }
        }catch (Exception e){
            e.printStackTrace();
            // Even when dismissal throws, the listener still gets its deselect callback, so it
            // does not go on treating the dialog as visible.
            notifyDismissed();
        }
    }
    protected Activity getActivity() {
        return context instanceof Activity ? (Activity)context : null;
    }

    @Override
    public void show() {
        try{
            // With an invalid context the show is skipped without any notification.
            if (ApplicationHolder.isContextValid(context)) {
                super.show();
                notifyShown();
            }
        }catch (Exception e){
            e.printStackTrace();
            // A failed show is reported as a deselection, never as a selection.
            notifyDismissed();
        }
    }

    @Override
    public boolean isReady() {
        // Reports not ready whenever the context is invalid, even if the window still counts as
        // showing.
        if (ApplicationHolder.isContextValid(context)) {
            return this.isShowing();
        }
        return false;
    }

    @Override
    public Context getContext2() {
        return context;
    }

    @Override
    public void detach() {
        dismiss();
    }

    @Override
    public void setScrollCallback(SnapItemListener listener) {
        this.stateListener = listener;
    }

}
