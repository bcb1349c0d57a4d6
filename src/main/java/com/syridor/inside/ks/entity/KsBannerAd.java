/*
 * Wraps one KsFeedAd as a BannerAd whose view comes straight from the SDK's feed view. The
 * listener given to setAdListener is stored but never invoked here.
 */
package com.syridor.inside.ks.entity;

import android.content.Context;
import android.view.View;

import com.kwad.sdk.api.KsFeedAd;
import com.syridor.inside.api.banner.BannerAd;
import com.syridor.inside.api.banner.BannerAdListener;

public class KsBannerAd extends BannerAd<KsFeedAd> {

    private BannerAdListener interactionListener;


    @Override
    public void render() {

    }

    @Override
    public View createView(Context context) {
        // After destroy, thirdAd is null, so callers must handle a null view.
        if (thirdAd == null) {
            return null;
        }
        return thirdAd.getFeedView(context);
    }

    public KsBannerAd(KsFeedAd ksFeedAd, int source, String slotId) {
        super(ksFeedAd, source, slotId);
    }

    @Override
    public void setAdListener(BannerAdListener bannerListener) {
        this.interactionListener = bannerListener;
    }

    /**
     * Only drops references; render does nothing.
     */
    @Override
    public void destroy() {
        interactionListener = null;
        thirdAd = null;
    }
}
