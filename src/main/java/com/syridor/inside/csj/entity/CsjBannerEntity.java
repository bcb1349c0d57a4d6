/*
 * Adapts an SDK express ad to the app's BannerAd contract: the wrapped ad is rendered and
 * destroyed on request, and its interaction events are forwarded to a BannerAdListener. Every
 * method checks the wrapped ad for null, so a null ad turns each call into a no-op.
 */
package com.syridor.inside.csj.entity;

import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.syridor.inside.api.banner.BannerAd;
import com.syridor.inside.api.banner.BannerAdListener;

public class CsjBannerEntity extends BannerAd<TTNativeExpressAd> {

    public CsjBannerEntity(TTNativeExpressAd thirdBannerAd, int source, String slotId) {
        super(thirdBannerAd, source, slotId);
    }

    @Override
    public View createView(Context context) {
        // Returns null; the only views this class hands out are those passed to the listener
        // callbacks.
        return null;
    }

    @Override
    public void setAdListener(final BannerAdListener listener) {
        if (thirdAd != null) {
            // A null listener is accepted: it is captured and checked on every event, so in that
            // case events are dropped silently.
            thirdAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    if (listener != null) {
                        listener.onAdClicked(view,type);
                    }
                }

                @Override
                public void onAdShow(View view, int type) {
                    if (listener != null) {
                        listener.onAdShown(view,type);
                    }
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    if (listener != null) {
                        listener.onAdError(view,msg,code);
                    }
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    // A successful render is reported as a size change carrying the rendered width
                    // and height.
                    if (listener != null) {
                        listener.onSizeChanged(view,width,height);
                    }
                }
            });
        }
    }

    @Override
    public void render() {
        if (thirdAd != null) {
            thirdAd.render();
        }
    }

    @Override
    public void destroy() {
        if (thirdAd != null) {
            thirdAd.destroy();
        }
    }
}
