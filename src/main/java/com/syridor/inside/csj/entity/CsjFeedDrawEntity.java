/*
 * Wraps an SDK express ad as a FeedDrawAd and relays its interaction and video-playback events
 * one-to-one to the app's DrawAdListener and VideoListener. The view comes from the SDK's express
 * view, and render and destroy are passed straight through. Every call is a no-op when the wrapped
 * ad is null. Interaction events drop their views, sizes and messages, while video errors and
 * progress keep their numbers.
 */
package com.syridor.inside.csj.entity;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.syridor.inside.api.feedDraw.FeedDrawAd;

public class CsjFeedDrawEntity extends FeedDrawAd<TTNativeExpressAd> {

    public CsjFeedDrawEntity(TTNativeExpressAd thirdFeedAd, String slotId) {
        // Defaults the validity window to 10 minutes.
        this(thirdFeedAd,slotId, 10);
    }

    public CsjFeedDrawEntity(TTNativeExpressAd thirdFeedAd, String slotId, int minutesOfValidity) {
        // Passes a fixed source value of 2 to the base class; unlike the banner and feed-ad
        // wrappers, the caller cannot choose it.
        super(thirdFeedAd, 2,slotId,minutesOfValidity);
    }

    @Override
    public View getView() {
        if (thirdAd != null) {
            // Returns null when no ad is wrapped, so callers must check before adding the result
            // to a layout.
            return thirdAd.getExpressAdView();
        }
        return null;
    }

    @Override
    public void destroy() {
        if (thirdAd != null) {
            thirdAd.destroy();
        }
    }

    @Override
    public void render() {
        if (thirdAd != null) {
            thirdAd.render();
        }
    }

    @Override
    public void setAdListener(final DrawAdListener listener) {
        if (thirdAd != null) {
            // The listener is captured as final and may be null; each event checks it, so a null
            // listener silently drops events.
            thirdAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                }

                @Override
                public void onAdShow(View view, int type) {
                    if (listener != null) {
                        listener.onAdShow();
                    }
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    if (listener != null) {
                        // The SDK's message and code are not passed on, so the listener learns
                        // only that rendering failed.
                        listener.onRenderFail();
                    }
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {

                    if (listener != null) {
                        listener.onRenderSuccess();
                    }
                }
            });
        }
    }

    @Override
    public void setVideoListener(final VideoListener listener) {
        if (thirdAd != null) {
            // Playback events arrive through a separate SDK listener, set independently of
            // setAdListener, so either can be set alone.
            thirdAd.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
                @Override
                public void onVideoLoad() {
                    if (listener != null) {
                        listener.onVideoLoad();
                    }
                }

                @Override
                public void onVideoError(int errorCode, int extraCode) {
                    if (listener != null) {
                        // Error codes are forwarded unchanged, unlike the render failure above.
                        listener.onVideoError(errorCode,extraCode);
                    }
                }

                @Override
                public void onVideoAdStartPlay() {
                    if (listener != null) {
                        listener.onVideoAdStartPlay();
                    }
                }

                @Override
                public void onVideoAdPaused() {
                    if (listener != null) {
                        listener.onVideoAdPaused();
                    }
                }

                @Override
                public void onVideoAdContinuePlay() {
                    if (listener != null) {
                        listener.onVideoAdContinuePlay();
                    }
                }

                @Override
                public void onProgressUpdate(long current, long duration) {
                    if (listener != null) {
                        // Progress values are passed unchanged, in whatever units the SDK reports.
                        listener.onProgressUpdate(current,duration);
                    }
                }

                @Override
                public void onVideoAdComplete() {
                    if (listener != null) {
                        listener.onVideoAdComplete();
                    }
                }

                @Override
                public void onClickRetry() {
                    if (listener != null) {
                        // Retry clicks are forwarded here; the feed-express wrapper only logs
                        // them.
                        listener.onClickRetry();
                    }
                }
            });
        }
    }
}
