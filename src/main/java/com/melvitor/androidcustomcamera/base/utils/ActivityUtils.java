package com.melvitor.androidcustomcamera.base.utils;

import com.melvitor.androidcustomcamera.base.activity.RVBaseActivity;

public final class ActivityUtils {

    private ActivityUtils() {
    }

    /** Hands the list screen's adapter to its RecyclerView, once the layout manager is set. */
    public static void setup(RVBaseActivity activity) {
        activity.recyclerView.setAdapter(activity.adapter);
    }
}
