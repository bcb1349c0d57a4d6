/*
 * Adapts an SDK native unified ad to FeedAd. Getters read fields of the ad data, falling back to
 * an empty string, null or -1 when there is none. createView supplies the MediaView that
 * bindMediaView expects. bindTo needs the SDK's own container type, and any other view is silently
 * ignored. Ad events and video events from the SDK are forwarded one to one to the caller's
 * callback and listener.
 */
package com.syridor.inside.gdt.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.syridor.inside.api.feedAd.FeedAd;
import com.syridor.inside.api.feedAd.FeedAdCallback;
import com.syridor.inside.api.feedAd.FeedAdOptions;
import com.syridor.inside.api.feedAd.FeedAdVideoListener;

import java.util.List;

public class GdtNativeFeedEntity extends FeedAd<NativeUnifiedADData> {
    /**
     * Created lazily by createView and reused on later calls, so one entity yields at most one
     * media view.
     */
    private MediaView mediaView;

    @Override
    public int getAdType() {
        return 0;
    }

    @Override
    public String getTitle() {
        return adData == null ? "" :adData.getDesc();
    }

    @Override
    public Bitmap getLogo() {
        return null;
    }

    @Override
    public String getImageUrl() {
        return adData == null ? "" : adData.getIconUrl();
    }

    @Override
    public List<String> getImageUrls() {
        return adData == null ? null : adData.getImgList();
    }

    @Override
    public String getAdId() {
        return adData == null ? "" : adData.getTitle();
    }

    @Override
    public int getInteractionType() {
        // Returns -1 when no ad data is held; otherwise the SDK's ad pattern type is returned as
        // is.
        return adData == null ? -1 : adData.getAdPatternType();
    }

    @Override
    public View createView(Context context) {
        // The context is used only on the first call; later calls return the same view even when
        // given another context.
        if (mediaView == null) {
            mediaView = new MediaView(context);
        }
        return mediaView;
    }

    @Override
    public void bindTo(Context context, ViewGroup container, FrameLayout.LayoutParams logoParams, List clickViews) {
        // Binding happens only for an SDK NativeAdContainer; any other ViewGroup, or missing ad
        // data, makes this a no-op.
        if (adData != null && (container instanceof NativeAdContainer)) {
            adData.bindAdToView(context, (NativeAdContainer) container, logoParams, clickViews);
        }
    }

    @Override
    public void setAdCallback(FeedAdCallback callback) {
        // Registers the callback with the SDK; each event is passed on only if the callback is
        // non-null.
        adData.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                if (callback != null) {
                    callback.onAdShow();
                }
            }

            @Override
            public void onADClicked() {

                if (callback != null) {
                    callback.onAdClick();
                }
            }

            @Override
            public void onADError(AdError adError) {
                if (callback != null) {
                    // An empty or null message from the SDK is replaced by a fixed text, so the
                    // callback always receives a string.
                    if (!TextUtils.isEmpty(adError.getErrorMsg())) {
                        callback.onAdError(adError.getErrorMsg());
                    } else {
                        callback.onAdError("video play error!");
                    }
                }
            }

            @Override
            public void onADStatusChanged() {
                // A status change from the SDK is reported to the callback as finish.
                if (callback != null) {
                    callback.onAdFinish();
                }
            }
        });
    }

    @Override
    public void bindClickViews(ViewGroup container, View clickView, FeedAdCallback callback) {

    }

    @Override
    public void bindMediaView(View adView, final FeedAdOptions videoOption, final FeedAdVideoListener listener) {

        // Nothing happens unless the view is a MediaView, such as the one createView returns, and
        // ad data is present.
        if (adData != null && adView instanceof MediaView) {
            VideoOption.Builder gdtBuilder = new VideoOption.Builder();
            // With no options, the builder's defaults are used unchanged.
            if (videoOption != null) {
                // maps the option's play mode onto the SDK's auto play policy value
                switch (videoOption.mode) {
                    // For example, mode 1 gives policy 0, mode 2 gives 1 and mode 0 gives 2; any
                    // other mode leaves the builder's default policy.
                    case 1:
                        gdtBuilder.setAutoPlayPolicy(0);
                        break;
                    case 2:
                        gdtBuilder.setAutoPlayPolicy(1);
                        break;
                    case 0:
                        gdtBuilder.setAutoPlayPolicy(2);
                        break;
                    default:
                        break;
                }
                gdtBuilder.setAutoPlayMuted(videoOption.autoPlay);
                gdtBuilder.setDetailPageMuted(videoOption.allowDownload);
                gdtBuilder.setEnableDetailPage(videoOption.showCloseButton);
                gdtBuilder.setEnableUserControl(videoOption.landscape);
                gdtBuilder.setNeedProgressBar(videoOption.needProgressBar);
                // A cover image is requested whenever options are given.
                gdtBuilder.setNeedCoverImage(true);
            }

            // Bridges each SDK video event to the caller's listener method of the same name,
            // dropping it when the listener is null.
            NativeADMediaListener gdtListener = new NativeADMediaListener() {
                @Override
                public void onVideoInit() {
                    if (listener != null) {
                        listener.onVideoInit();
                    }
                }

                @Override
                public void onVideoLoading() {
                    if (listener != null) {
                        listener.onVideoLoading();
                    }
                }

                @Override
                public void onVideoReady() {
                    if (listener != null) {
                        listener.onVideoReady();
                    }
                }

                @Override
                public void onVideoLoaded(int i) {
                    if (listener != null) {
                        listener.onVideoLoaded(i);
                    }
                }

                @Override
                public void onVideoStart() {
                    if (listener != null) {
                        listener.onVideoStart();
                    }
                }

                @Override
                public void onVideoPause() {
                    if (listener != null) {
                        listener.onVideoPause();
                    }
                }

                @Override
                public void onVideoResume() {
                    if (listener != null) {
                        listener.onVideoResume();
                    }
                }

                @Override
                public void onVideoCompleted() {
                    if (listener != null) {
                        listener.onVideoCompleted();
                    }
                }

                @Override
                public void onVideoError(AdError error) {
                    if (listener != null) {
                        if (error != null) {
                            listener.onVideoError(error.getErrorCode(), error.getErrorMsg());
                        } else {
                            // When the SDK passes no error object, the fixed code -3002 and a
                            // fixed message are sent, so the listener still receives an error.
                            listener.onVideoError(-3002, "广点通onVideoError，无error信息");
                        }
                    }
                }

                @Override
                public void onVideoStop() {
                    if (listener != null) {
                        listener.onVideoStop();
                    }
                }

                @Override
                public void onVideoClicked() {
                    if (listener != null) {
                        listener.onVideoClicked();
                    }
                }
            };
            // The options are built here, once per call, and handed to the SDK together with the
            // bridge listener.
            adData.bindMediaView((MediaView) adView, gdtBuilder.build(), gdtListener);
        }
    }

    @Override
    public String getButtonText() {
        return adData == null ? "" : adData.getImgUrl();
    }

    @Override
    public void destroy() {
        // Without ad data, destroy and resume do nothing.
        if (adData == null) {
            return;
        }
        adData.destroy();
    }

    @Override
    public void resume() {
        if (adData == null) {
            return;
        }
        adData.resume();
    }

    public GdtNativeFeedEntity(NativeUnifiedADData ad, String slotId) {
        // Source is fixed at 1 for this ad type.
        super(ad, 1, slotId);
    }

}
