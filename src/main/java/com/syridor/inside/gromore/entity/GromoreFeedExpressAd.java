/*
 * Adapts an SDK native express ad to the app's FeedExpressAd contract. render attaches an SDK
 * listener and then asks the SDK to render. That listener forwards render results, shows and
 * clicks to the interactionListener held by the base class. The listener field is read when each
 * event fires, so it must be set by then for events to be delivered. The view handed out is always
 * the SDK's express view, and destroy releases the SDK ad.
 */
package com.syridor.inside.gromore.entity;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.api.nativeAd.TTNativeAd;
import com.bytedance.msdk.api.nativeAd.TTNativeExpressAdListener;
import com.syridor.inside.api.feedExpress.FeedExpressAd;

public class GromoreFeedExpressAd extends FeedExpressAd<TTNativeAd> {
    private String tag = "GromoreFeedExpressAd";

    public GromoreFeedExpressAd(TTNativeAd ad, String slotId) {
        // Sets minute to 10 when the caller gives none.
        this(ad, slotId, 10);
    }

    public GromoreFeedExpressAd(TTNativeAd ad, String slotId, int minute) {
        super(ad, 2, slotId, minute);
    }

    @Override
    public void render() {
        // With no SDK ad, render does nothing and no listener callback can fire.
        if (null != thirdAd) {
            thirdAd.setTTNativeAdListener(new TTNativeExpressAdListener() {
                @Override
                public void onRenderSuccess(float width, float height) {
                    // Passes the express view from getView together with the width and height the
                    // SDK rendered.
                    if (null != interactionListener) {
                        interactionListener.onSizeChanged(getView(), width, height);
                    }
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    // Failure forwards the view supplied by the SDK, not the one from getView().
                    if (null != interactionListener) {
                        interactionListener.onAdError(view, msg, code);
                    }
                }

                @Override
                public void onAdShow() {
                    if (null != interactionListener) {
                        // Show and click events pass 0 as the second argument.
                        interactionListener.onAdShown(getView(), 0);
                    }
                }

                @Override
                public void onAdClick() {
                    if (null != interactionListener) {
                        interactionListener.onAdClicked(getView(), 0);
                    }
                }
            });
            // The listener is attached before rendering starts, so no render result can arrive
            // without it.
            thirdAd.render();
        }
    }

    @Override
    public void setInteractionListener(ExpressInteractionListener listener) {
        this.interactionListener = listener;
    }

    @Override
    public void bindClickViews(ViewGroup adContainer, View renderView, ExpressInteractionListener listener) {

    }

    @Override
    public void setDislikeCallback(Activity activity, ExpressAdListener listener) {

    }

    @Override
    public boolean isVideoAd() {
        // A null ad counts as not a video ad.
        return null != thirdAd && thirdAd.getAdImageMode() == 5;
    }

    @Override
    public View getView() {
        return null != thirdAd ? thirdAd.getExpressView() : null;
    }

    @Override
    public View createView(Context context) {
        // The context argument is not used. This returns the same express view as getView, or null
        // when there is no ad.
        return null != thirdAd ? thirdAd.getExpressView() : null;
    }

    @Override
    public void destroy() {
        if (thirdAd != null) {
            thirdAd.destroy();
        }
    }
}
