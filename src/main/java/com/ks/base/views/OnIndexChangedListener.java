/*
 * Single-method callback that receives an int index named topIndex.
 */
package com.ks.base.views;

public interface OnIndexChangedListener {
    public void onIndexChanged(int topIndex);
}
