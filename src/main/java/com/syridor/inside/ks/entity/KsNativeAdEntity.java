/*
 * Wraps a KsNativeAd as a FeedAd. getTitle, getButtonText, getInteractionType, createView and
 * bindClickViews read the SDK ad; the other members return null or do nothing. setAdCallback
 * ignores its argument, so the caller's FeedAdCallback is wired up only in bindClickViews, which
 * connects it to the SDK's video, download and interaction listeners. destroy releases nothing, so
 * the SDK ad stays referenced.
 */
package com.syridor.inside.ks.entity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsAppDownloadListener;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsNativeAd;
import com.syridor.inside.R;
import com.syridor.inside.api.feedAd.FeedAd;
import com.syridor.inside.api.feedAd.FeedAdCallback;
import com.syridor.inside.api.feedAd.FeedAdVideoListener;
import com.syridor.inside.api.feedAd.FeedAdOptions;

import java.util.ArrayList;
import java.util.List;

public class KsNativeAdEntity extends FeedAd<KsNativeAd> {

    private ViewGroup adContainer;

    public KsNativeAdEntity(KsNativeAd ksFeedAd, String slotId) {
        super(ksFeedAd, 5, slotId);
    }

    @Override
    public void setAdCallback(FeedAdCallback adCallback) {

    }

    @Override
    public int getAdType() {
        return R.drawable.ks_ad_lable;
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    public List<String> getImageUrls() {
        return null;
    }

    @Override
    public String getTitle() {
        return adData.getAdDescription();
    }

    @Override
    public String getButtonText() {
        if(adData != null && adData.getImageList() != null &&
                adData.getImageList().size() > 0){
            List<KsImage> imageList = adData.getImageList();
            if(imageList != null && !imageList.isEmpty()){
                KsImage ksImage = imageList.get(0);
                if(ksImage != null){
                    return ksImage.getImageUrl();
                }
            }
        }
        return "";
    }


    @Override
    public String getAdId() {
        return null;
    }

    @Override
    public void bindTo(Context context, ViewGroup adContainer, FrameLayout.LayoutParams adLogoParams, List clickViews) {

    }

    @Override
    public Bitmap getLogo() {
        return null;
    }

    @Override
    public void bindMediaView(View mediaView, FeedAdOptions options, FeedAdVideoListener mediaViewCallback) {

    }

    @Override
    public void bindClickViews(ViewGroup container, View clickView, FeedAdCallback callback) {
        // If any argument is null, nothing is registered, and no event reaches callback.
        if(container == null || clickView == null || adData == null){
            return;
        }
        // Only the one clickView is registered as clickable inside container.
        List<View> list = new ArrayList<>();
        list.add(clickView);
        adData.setVideoPlayListener(new KsNativeAd.VideoPlayListener() {
            @Override
            public void onVideoPlayStart() {

            }

            @Override
            public void onVideoPlayError(int i, int i1) {
                if (callback != null) {
                    // Only the first error code is passed on, as a string; the second code is
                    // dropped.
                    callback.onAdError(String.valueOf(i));
                }
            }

            @Override
            public void onVideoPlayComplete() {

            }
        });
        adData.setDownloadListener(new KsAppDownloadListener() {
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadStarted() {
                if (callback != null) {
                    callback.onAdSkip();
                }
            }

            @Override
            public void onProgressUpdate(int i) {

            }

            @Override
            public void onDownloadFinished() {

            }

            @Override
            public void onDownloadFailed() {

            }

            @Override
            public void onInstalled() {

            }
        });

        // Clicks and impressions on the registered views are reported to callback through this
        // listener.
        adData.registerViewForInteraction(container, list, new KsNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, KsNativeAd ksNativeAd) {
                if (callback != null) {
                    callback.onAdClick();
                }
            }

            @Override
            public void onAdShow(KsNativeAd ksNativeAd) {
                if (callback != null) {
                    callback.onAdShow();
                }
            }

            @Override
            public boolean handleDownloadDialog(DialogInterface.OnClickListener onClickListener) {
                return false;
            }
        });


    }

    @Override
    public int getInteractionType() {
        // The SDK material type is returned as is; 0 means no ad is held.
        if(adData != null){
            return adData.getMaterialType();
        }

        return 0;
    }

    @Override
    public View createView(Context context) {
        // The video view starts with sound off and with dataFlowAutoStart enabled.
        KsAdVideoPlayConfig config = new KsAdVideoPlayConfig.Builder()
                .videoSoundEnable(false)
                .dataFlowAutoStart(true)
                .build();

        return adData.getVideoView(context, config);
    }


    @Override
    public void destroy() {

    }

    @Override
    public void resume() {

    }

}
