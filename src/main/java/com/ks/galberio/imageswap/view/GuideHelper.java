/*
 * Coordinates two hints: a scroll guide shown once and a text bubble shown a limited number of
 * times, with both counts kept through CacheUtil. When the scroll guide closes, by a click or
 * after three seconds, it chains into the bubble at the same anchor view, and the bubble closes
 * itself after five seconds. Both hints share one timer, so starting a hint disposes any pending
 * timeout, and the activity's ON_DESTROY disposes it as well. showGuide is the entry point: its
 * first call on a helper tries the scroll guide, and later calls go straight to the bubble.
 */
package com.ks.galberio.imageswap.view;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.ks.galberio.R;
import com.ks.galberio.view.ScrollGuideView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import app.cache.CacheUtil;

import java.util.concurrent.TimeUnit;

/**
 * 引导控制帮助类
 */
public class GuideHelper {
    private static final String KEY_IMAGE_SCROLL = "GUIDE_IMAGE_SCROLL";
    private static final String KEY_TOTAL_COUNT = "GUIDE_TOTAL_COUNT";

    /**
     * The stored count is checked before it is incremented, so the bubble is shown at counts 0, 1
     * and 2 and refused from 3 on, three times in all.
     */
    private static final int MAX_TOTAL_COUNT = 2;

    private ScrollGuideView scrollGuide;
    private GuideBubbleView bubbleGuide;
    private Disposable timerDisposable;
    private boolean firstShow;

    public GuideHelper(FragmentActivity activity) {
        // Observes the activity so the pending timer is dropped at ON_DESTROY; only the timer is
        // disposed there, not the guide views.
        activity.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> onLifecycleEvent(source, event));
    }

    private void onLifecycleEvent(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            if (timerDisposable != null) {
                timerDisposable.dispose();
                timerDisposable = null;
            }
        }
    }

    /**
     * 展示气泡引导
     *
     * @param guideLocation 气泡显示在该view的底部上方
     */
    public void showBubbleGuide(View guideLocation) {
        if (guideLocation == null) {
            return;
        }
        final int totalCount = CacheUtil.getIntFromDefault(KEY_TOTAL_COUNT, 0);
        if (totalCount > MAX_TOTAL_COUNT) {
            return;
        }

        // Any earlier bubble is removed first, because each call creates and attaches a new
        // GuideBubbleView.
        dismissBubbleGuide();
        bubbleGuide = new GuideBubbleView(guideLocation.getContext());
        bubbleGuide.setGuideType(GuideBubbleView.TYPE_BOTTOM_CENTER);
        // The anchor's bottom, in its parent's coordinates, becomes the bubble's bottom edge.
        bubbleGuide.show(guideLocation.getBottom(), guideLocation.getContext().getString(R.string.image_make_same_image));

        if (timerDisposable != null) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
        timerDisposable = Observable.timer(5L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((l) -> onBubbleGuideTimeout(l), Throwable::printStackTrace);

        // Counted as soon as the bubble is shown, whether or not it stays up for the full five
        // seconds.
        CacheUtil.putIntToDefault(KEY_TOTAL_COUNT, totalCount + 1);
    }

    /**
     * 展示滑动引导
     *
     * @param guideLocation 滑动引导关闭后用来展示气泡引导的view
     */
    public void showScrollGuide(View guideLocation) {
        if (guideLocation == null) {
            return;
        }
        // The flag is written right after showing rather than on close, so the scroll guide
        // appears once even if the screen goes away before it closes.
        final boolean showed = CacheUtil.getBooleanFromDefault(KEY_IMAGE_SCROLL, false);
        if (showed) {
            return;
        }

        scrollGuide = new ScrollGuideView(guideLocation.getContext());
        scrollGuide.show();

        // A click closes the guide and opens the bubble; that path replaces the shared timer,
        // which cancels the pending three-second timeout.
        scrollGuide.setOnClickListener((v) -> onScrollGuideClick(guideLocation, v));

        if (timerDisposable != null) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
        timerDisposable = Observable.timer(3L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((l) -> onScrollGuideTimeout(guideLocation, l), Throwable::printStackTrace);

        CacheUtil.putBooleanToDefault(KEY_IMAGE_SCROLL, true);
    }

    private void onScrollGuideClick(View guideLocation, View v) {
        dismissScrollGuide(guideLocation);
    }

    private void onScrollGuideTimeout(View guideLocation, Long l) throws Exception {
        dismissScrollGuide(guideLocation);
    }

    /**
     * 关闭滑动提示动画
     *
     * @param guideLocation 不为空时随后展示气泡引导
     */
    public void dismissScrollGuide(View guideLocation) {
        if (scrollGuide != null) {
            scrollGuide.dismiss();
            scrollGuide = null;
        }

        // A null anchor only closes the scroll guide, with no follow-up bubble.
        if (guideLocation != null) {
            showBubbleGuide(guideLocation);
        }
    }

    /**
     * 关闭显示的气泡引导
     */
    public void dismissBubbleGuide() {
        if (bubbleGuide != null) {
            bubbleGuide.dismiss();
            bubbleGuide = null;
        }
    }

    public void showGuide(View location) {
        // If the scroll guide is already recorded as shown, the first call displays nothing,
        // because showScrollGuide returns without chaining to the bubble.
        if (firstShow) {
            showBubbleGuide(location);
        } else {
            firstShow = true;
            showScrollGuide(location);
        }
    }

    private void onBubbleGuideTimeout(Long l) throws Exception {
        dismissBubbleGuide();
    }
}
