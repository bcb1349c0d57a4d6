package com.melvitor.androidcustomcamera.base.viewHolder;

import com.melvitor.androidcustomcamera.base.beans.ItemBean;

/**
 * Told when a text row of the list is tapped.
 */
public interface ItemActionListener {
    void onItemClick(int position, ItemBean item);
}
