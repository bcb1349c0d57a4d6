package com.syridor.inside.api.feedAd;

/**
 * Video events of a feed ad's media view, as FeedAd.bindMediaView reports them.
 */
public interface FeedAdVideoListener {
    void onVideoInit();

    void onVideoLoading();

    void onVideoReady();

    void onVideoLoaded(int duration);

    void onVideoStart();

    void onVideoPause();

    void onVideoResume();

    void onVideoCompleted();

    void onVideoError(int code, String msg);

    void onVideoStop();

    void onVideoClicked();
}
