/*
 * Declares paired select and deselect callbacks, each given a ScrollHost.
 */
package com.ks.base.views;

public interface SnapItemListener {
    void onSnapItemSelected(ScrollHost host);

    void onSnapItemDeselected(ScrollHost host);
}
