// Stand-in for the Kuaishou ad SDK, com.kwad.sdk.api: loads no real ad (see adstandin.AdStandIn).
package com.kwad.sdk.api;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import adstandin.AdStandIn;

import java.util.Collections;
import java.util.List;

/** A placeholder self-render ad: a text, no image, clicks on the registered views. */
public class KsNativeAd {
    public static final int MATERIAL_TYPE_SINGLE_IMAGE = 2;

    public interface VideoPlayListener {
        void onVideoPlayStart();

        void onVideoPlayError(int what, int extra);

        void onVideoPlayComplete();
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, KsNativeAd ad);

        void onAdShow(KsNativeAd ad);

        boolean handleDownloadDialog(DialogInterface.OnClickListener listener);
    }

    private final String slot;

    KsNativeAd(String slot) {
        this.slot = slot;
    }

    public String getAdDescription() {
        return "AD " + slot;
    }

    public List<KsImage> getImageList() {
        return Collections.emptyList();
    }

    /**
     * Fixed here even though getImageList is empty; the real SDK gives each ad's own type.
     */
    public int getMaterialType() {
        return MATERIAL_TYPE_SINGLE_IMAGE;
    }

    public View getVideoView(Context context, KsAdVideoPlayConfig config) {
        return AdStandIn.placeholder(context, slot);
    }

    public void setDownloadListener(KsAppDownloadListener listener) {
    }

    /**
     * Ignored here, so no playback callback arrives.
     */
    public void setVideoPlayListener(VideoPlayListener listener) {
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, AdInteractionListener listener) {
        for (View view : clickViews) {
            view.setOnClickListener(v -> listener.onAdClicked(v, this));
        }
        listener.onAdShow(this);
    }
}
