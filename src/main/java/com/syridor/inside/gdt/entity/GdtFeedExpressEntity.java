/*
 * Adapts a template feed ad from the SDK to FeedExpressAd. The SDK's ad events reach a caller
 * listener only after setInteractionListener is called. Its video events go to the inherited video
 * listener, which also updates the inherited rendered flag. render asks the SDK to draw, and
 * getView or createView return the SDK's ad view. A close from the SDK destroys the held ad.
 */
package com.syridor.inside.gdt.entity;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.express2.AdEventListener;
import com.qq.e.ads.nativ.express2.MediaEventListener;
import com.qq.e.ads.nativ.express2.NativeExpressADData2;
import com.syridor.inside.api.feedExpress.FeedExpressAd;
import com.syridor.inside.utils.AppLogger;

/**
 * 广点通的模板feed流
 */
public class GdtFeedExpressEntity extends FeedExpressAd<NativeExpressADData2> {
    private String tag = "GDTFeedExpressEntity";

    @Override
    public void setDislikeCallback(Activity activity, ExpressAdListener dislikeCallback) {

    }

    @Override
    public void setInteractionListener(ExpressInteractionListener listener) {
        if (thirdAd != null) {
            // Nothing is registered when no SDK ad is held; a null listener is allowed, since
            // every callback checks it before use.
            thirdAd.setAdEventListener(new AdEventListener() {
                @Override
                public void onClick() {
                    if (listener != null) {
                        listener.onAdClicked(null, -100);
                    }
                }

                @Override
                public void onExposed() {
                    if (listener != null) {
                        listener.onAdShown(null, 0);
                    }
                }

                @Override
                public void onRenderFail() {
                    if (listener != null) {
                        listener.onAdError(null, "渲染失败", -1000);
                    }
                }

                @Override
                public void onRenderSuccess() {
                    if (listener != null) {
                        // Render success hands the SDK's ad view to the listener, with -1 passed
                        // for both sizes.
                        listener.onSizeChanged(thirdAd.getAdView(), -1.0F, -1.0F);
                    }
                }

                @Override
                public void onAdClosed() {
                    // A close event releases the SDK ad object through this entity's destroy.
                    GdtFeedExpressEntity.this.destroy();
                }
            });
        }
    }

    @Override
    public void bindClickViews(ViewGroup container, View clickView, ExpressInteractionListener callback) {
    }

    @Override
    public void render() {
        if (thirdAd != null) {
            thirdAd.render();
        }
    }

    @Override
    public boolean isVideoAd() {
        // Reports false when no SDK ad is held.
        boolean valid = false;
        if (thirdAd != null) {
            valid = thirdAd.isVideoAd();
        }
        return valid;
    }

    @Override
    public View getView() {
        View view = null;
        if (thirdAd != null) {
            view = thirdAd.getAdView();
        }
        return view;
    }

    @Override
    public void destroy() {
        if (thirdAd != null) {
            thirdAd.destroy();
        }
    }

    @Override
    public View createView(Context context) {
        // The context is ignored; this returns the same SDK view as getView, or null without an
        // ad.
        View view = null;
        if (thirdAd != null) {
            view = thirdAd.getAdView();
        }
        return view;
    }

    public GdtFeedExpressEntity(NativeExpressADData2 ad, String slotId) {
        // Defaults the validity to 10 minutes.
        this(ad, slotId, 10);
    }

    public GdtFeedExpressEntity(NativeExpressADData2 ad, String slotId, int minutesOfValidity) {
        // Source is fixed at 2 for this ad type.
        super(ad, 2, slotId, minutesOfValidity);
        // mediaListener is declared below but is already set here, because instance field
        // initializers run right after super(...) returns and before the rest of this constructor
        // body.
        ad.setMediaListener(mediaListener);
    }

    /**
     * Forwards each video event to the inherited videoListener when one is set, and tracks
     * playback in the inherited rendered flag.
     */
    private MediaEventListener mediaListener = new MediaEventListener() {
        @Override
        public void onVideoCache() {
            AppLogger.debug("onVideoCache");
            if (videoListener != null) {
                videoListener.onVideoCache();
            }
        }

        @Override
        public void onVideoComplete() {
            // Complete, error and pause clear rendered and only start sets it. Resume leaves it
            // unchanged, so a video resumed after a pause stays false until the next start event.
            rendered = false;
            AppLogger.debug("onVideoComplete");
            if (videoListener != null) {
                videoListener.onVideoComplete();
            }
        }

        @Override
        public void onVideoError() {
            rendered = false;
            AppLogger.debug("onVideoError");
            if (videoListener != null) {
                videoListener.onVideoError();
            }
        }

        @Override
        public void onVideoPause() {
            rendered = false;
            AppLogger.debug("onVideoPause");
            if (videoListener != null) {
                videoListener.onVideoPause();
            }
        }

        @Override
        public void onVideoResume() {
            AppLogger.debug("onVideoResume");
            if (videoListener != null) {
                videoListener.onVideoResume();
            }
        }

        @Override
        public void onVideoStart() {
            rendered = true;
            AppLogger.debug("onVideoStart");
            if (videoListener != null) {
                videoListener.onVideoStart();
            }
        }
    };

}
