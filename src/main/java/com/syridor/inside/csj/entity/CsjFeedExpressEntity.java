/*
 * Wraps an SDK express ad as a FeedExpressAd: it exposes the SDK view, passes render and destroy
 * through, and forwards interaction and dislike events to app listeners. The constructor attaches
 * a video listener that stays for the object's whole life. That listener keeps the inherited
 * rendered flag in step with playback and relays each event to the inherited videoListener when
 * one is set.
 */
package com.syridor.inside.csj.entity;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.syridor.inside.api.feedExpress.FeedExpressAd;
import com.syridor.inside.utils.AppLogger;

public class CsjFeedExpressEntity extends FeedExpressAd<TTNativeExpressAd> {
    private String tag = "CSJFeedExpressEntity";

    public CsjFeedExpressEntity(TTNativeExpressAd thirdFeedAd, String slotId) {
        this(thirdFeedAd, slotId, 10);
    }

    /**
     * thirdFeedAd must not be null here, because the constructor calls it without the null check
     * the other methods use. The videoAdListener field is already assigned at this point, since
     * field initialisers run after super() and before the rest of the body.
     */
    public CsjFeedExpressEntity(TTNativeExpressAd thirdFeedAd, String slotId, int minutesOfValidity) {
        super(thirdFeedAd, 2, slotId, minutesOfValidity);
        thirdFeedAd.setVideoAdListener(videoAdListener);
    }

    @Override
    public View createView(Context context) {
        // createView and getView return the same SDK view; the context is not used.
        if (thirdAd != null) {
            return thirdAd.getExpressAdView();
        }
        return null;
    }

    @Override
    public void render() {
        if (thirdAd != null) {
            thirdAd.render();
        }
    }

    @Override
    public boolean isVideoAd() {
        // True only for a non-null ad whose image mode is the SDK's video mode; a null ad counts
        // as not video.
        return (thirdAd != null && thirdAd.getImageMode() == TTAdConstant.IMAGE_MODE_VIDEO);
    }

    @Override
    public View getView() {
        if (thirdAd != null) {
            return thirdAd.getExpressAdView();
        }
        return null;
    }

    /**
     * Does nothing; clicks arrive through setInteractionListener instead.
     */
    @Override
    public void bindClickViews(ViewGroup adContainer, View clickView, ExpressInteractionListener callback) {
    }

    @Override
    public void destroy() {
        if (thirdAd != null) {
            thirdAd.destroy();
        }
    }

    @Override
    public void setInteractionListener(final ExpressInteractionListener listener) {
        if (thirdAd != null) {
            // A successful render is passed on as onSizeChanged with the rendered width and
            // height, matching the banner wrapper.
            thirdAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    if (listener != null) {
                        listener.onAdClicked(view, type);
                    }
                }

                @Override
                public void onAdShow(View view, int type) {
                    if (listener != null) {
                        listener.onAdShown(view, type);
                    }
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    if (listener != null) {
                        listener.onAdError(view, msg, code);
                    }
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    if (listener != null) {
                        listener.onSizeChanged(view, width, height);
                    }
                }
            });
        }
    }

    @Override
    public void setDislikeCallback(Activity activity, final ExpressAdListener listener) {
        // Nothing is registered for a null or finishing activity, or for a null listener, so later
        // dislike events are dropped in those cases.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (listener == null) {
            return;
        }
        if (thirdAd != null) {
            thirdAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    // Dislike events are mapped onto ExpressAdListener methods: a selection goes
                    // to onError with its position, value and enforce flag, a cancel goes to
                    // onAdShow, and the dialog being shown goes to onAdClick.
                    listener.onError(position, value, enforce);
                }

                @Override
                public void onCancel() {
                    listener.onAdShow();
                }

                @Override
                public void onShow() {
                    listener.onAdClick();
                }
            });
        }
    }

    /**
     * Each event first updates the rendered flag and logs, then notifies videoListener if one is
     * set. Start and resume set rendered to true; error, pause and completion set it to false;
     * load, progress and retry leave it unchanged.
     */
    private TTNativeExpressAd.ExpressVideoAdListener videoAdListener = new TTNativeExpressAd.ExpressVideoAdListener() {
        @Override
        public void onVideoLoad() {
            AppLogger.debug("onVideoLoad");
            if (videoListener != null) {
                // A video load is reported as onVideoCache.
                videoListener.onVideoCache();
            }
        }

        @Override
        public void onVideoError(int errorCode, int extraCode) {//视频播放失败回调
            rendered = false;
            AppLogger.debug("onVideoError");
            if (videoListener != null) {
                videoListener.onVideoError();
            }
        }

        @Override
        public void onVideoAdStartPlay() {//视频渲染后，开始播放时回调
            rendered = true;
            AppLogger.debug("onVideoAdStartPlay");
            if (videoListener != null) {
                videoListener.onVideoStart();
            }
        }

        @Override
        public void onVideoAdPaused() {//视频暂停时回调
            rendered = false;
            AppLogger.debug("onVideoAdPaused");
            if (videoListener != null) {
                videoListener.onVideoPause();
            }
        }

        @Override
        public void onVideoAdContinuePlay() {//视频从暂停恢复后，继续播放时回调
            rendered = true;
            AppLogger.debug("onVideoAdContinuePlay");
            if (videoListener != null) {
                videoListener.onVideoResume();
            }
        }

        @Override
        public void onProgressUpdate(long current, long duration) {//视频播放进度
            if (videoListener != null) {
                // Progress updates are not logged, only forwarded.
                videoListener.onProgressUpdate(current, duration);
            }
        }

        @Override
        public void onVideoAdComplete() {//视频播放结束时回调
            rendered = false;
            AppLogger.debug("onVideoAdComplete");
            if (videoListener != null) {
                videoListener.onVideoComplete();
            }
        }

        @Override
        public void onClickRetry() {//点击视频失败时回调
            // Retry clicks are logged but not forwarded to videoListener.
            AppLogger.debug("onClickRetry");
        }
    };
}
