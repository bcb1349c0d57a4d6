/*
 * Thin helpers that set up the status bar through ImmersionBar for an activity, for the activity
 * behind a view, or for a fragment; each builder chain takes effect only when it ends with init.
 */
package com.ks.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;

/**
 * Status bar helpers over ImmersionBar.
 */
public class ImmersionBarUtils {

    /**
     * Moves a title bar below the status bar (ImmersionBar adds the status bar height to it). The view
     * must belong to an Activity's window.
     */
    public static void setTitleBarView(View view) {
        Context context = view.getContext();
        // Unwraps ContextWrapper layers, such as a theme wrapper, until an Activity appears; if
        // none does, the cast below throws ClassCastException.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        ImmersionBar.setTitleBar((Activity) context, view);
    }

    /**
     * Transparent status and navigation bars, with the content drawn behind both.
     */
    public static void setTransparentFullScreen(Activity activity) {
        ImmersionBar.with(activity).transparentBar().fullScreen(true).init();
    }

    public static void setFragmentDarkFont(Fragment fragment, boolean darkFont) {
        ImmersionBar.with(fragment).statusBarDarkFont(darkFont).init();
    }
}
