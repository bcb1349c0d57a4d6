// Stand-in for the Kuaishou ad SDK, com.kwad.sdk.api: loads no real ad (see adstandin.AdStandIn).
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

import adstandin.AdStandIn;

public class KsFeedAd {
    private final String slot;

    KsFeedAd(String slot) {
        this.slot = slot;
    }

    public View getFeedView(Context context) {
        return AdStandIn.placeholder(context, slot);
    }
}
