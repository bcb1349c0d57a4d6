/*
 * Wraps an SDK express ad as a FeedAd whose content is rendered by the SDK and placed into a host
 * container. bindTo remembers the container and starts rendering, and on render success the
 * listener installed by setAdCallback swaps the container's children for the rendered view. The
 * descriptive getters (title, images, button text, logo, id and types) return null or 0, and
 * several binding hooks do nothing.
 */
package com.syridor.inside.csj.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.syridor.inside.api.feedAd.FeedAd;
import com.syridor.inside.api.feedAd.FeedAdCallback;
import com.syridor.inside.api.feedAd.FeedAdOptions;
import com.syridor.inside.api.feedAd.FeedAdVideoListener;

import java.util.List;

public class CsjFeedAdEntity extends FeedAd<TTNativeExpressAd> {

    /**
     * Set by bindTo and read by the render-success callback; while it is null, the rendered view
     * is not attached anywhere.
     */
    private ViewGroup adContainer;

    public CsjFeedAdEntity(TTNativeExpressAd adData, int source, String slotId, int minutesOfValidity) {
        super(adData, source, slotId, minutesOfValidity);
    }

    @Override
    public void destroy() {
        if (adData != null) {
            adData.destroy();
        }
    }

    /**
     * Does nothing; clicks are reported only through the listener installed by setAdCallback.
     */
    @Override
    public void bindClickViews(ViewGroup adContainer, View clickView, FeedAdCallback callback) {

    }

    @Override
    public void bindTo(Context context, ViewGroup adContainer, FrameLayout.LayoutParams adLogoParams, List clickViews) {
        // Stored before render() is called so that the success callback finds it, even if that
        // callback is delivered during render().
        this.adContainer = adContainer;
        if (adData != null) {
            adData.render();//调用render方法进行渲染
        }
    }

    @Override
    public void bindMediaView(View adView, FeedAdOptions options, FeedAdVideoListener adCallback) {

    }

    @Override
    public void resume() {

    }

    @Override
    public View createView(Context context) {
        return null;
    }

    @Override
    public List<String> getImageUrls() {
        return null;
    }

    @Override
    public int getInteractionType() {
        return 0;
    }

    @Override
    public String getButtonText() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void setAdCallback(FeedAdCallback callback) {
        if (adData != null) {
            // Placement depends on this listener: without setAdCallback, bindTo still starts
            // rendering, but nothing adds the result to the container.
            adData.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    if (callback != null) {
                        callback.onAdClick();
                    }
                }

                @Override
                public void onAdShow(View view, int type) {
                    if (callback != null) {
                        callback.onAdShow();
                    }
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    if (callback != null) {
                        // A render failure is reported to the callback as onAdClose, without the
                        // SDK's message or code.
                        callback.onAdClose();
                    }
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    if (callback != null) {
                        callback.onAdRender();
                    }

                    if (adContainer != null) {
                        // Clearing first keeps the container holding exactly one ad view even if
                        // render succeeds more than once; the view is centred both ways at its own
                        // wrap-content size.
                        adContainer.removeAllViews();
                        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params1.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                        adContainer.addView(view,params1);
                    }
                }
            });
        }
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    public Bitmap getLogo() {
        return null;
    }

    @Override
    public int getAdType() {
        return 0;
    }

    @Override
    public String getAdId() {
        return null;
    }
}
