/*
 * Shows guides on a detail screen: a scroll guide, which is skipped once its stored flag is set,
 * followed by a make-same bubble limited by a stored show count. showGuide routes its first call
 * to the scroll guide and later calls to the bubble. The scroll guide closes after 3 seconds or on
 * click through dismissScrollGuide, which then opens the bubble, and the bubble closes itself
 * after 8 seconds. Both timers share the timeoutDisposable field, so starting either one cancels
 * whichever timer is pending, and the activity's ON_DESTROY event removes the bubble and cancels
 * the timer.
 */
package media;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.ks.galberio.R;
import com.ks.galberio.imageswap.view.GuideBubbleView;
import com.ks.galberio.view.ScrollGuideView;

import app.cache.CacheUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * 详情页的新手指引
 * @Desc: 新手指引等
 */
public class GuideHelper {
    public static final String KEY_SCROLL_GUIDE_SHOWN = "show_detail_scroll_guide";
    public static final String KEY_GUIDE_COUNT = "show_detail_guide_count";
    private static final int MAX_GUIDE_COUNT = 3;

    private ScrollGuideView scrollGuide;
    private GuideBubbleView makeSameGuide;
    private Disposable timeoutDisposable;
    private boolean guideShown;

    /**
     * Registers on the activity lifecycle so that cleanup on destroy happens without the caller
     * doing it.
     */
    public GuideHelper(FragmentActivity activity) {
        activity.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> onLifecycleChanged(source, event));
    }

    private void onLifecycleChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            dismissMakeSameGuide();
            if (timeoutDisposable != null) {
                timeoutDisposable.dispose();
                timeoutDisposable = null;
            }
        }
    }

    public void showMakeSameGuide(View contentView) {
        if (contentView == null) {
            return;
        }
        int count = CacheUtil.getIntFromDefault(KEY_GUIDE_COUNT, 0);
        // Only counts above 3 stop the bubble, so stored counts 0 through 3 still show it. The
        // fourth show stores 4, and every later call returns here.
        if (count > MAX_GUIDE_COUNT) {
            return;
        }
        int top = contentView.getTop();
        // Removing any earlier bubble first keeps at most one on screen.
        dismissMakeSameGuide();
        makeSameGuide = new GuideBubbleView(contentView.getContext());
        makeSameGuide.setGuideType(1);
        makeSameGuide.show(top, contentView.getContext().getString(R.string.dakacam_make_same_video));
        if (timeoutDisposable != null) {
            timeoutDisposable.dispose();
            timeoutDisposable = null;
        }
        // The timer ticks on an io thread, but the dismiss runs on the main thread, where view
        // changes must happen.
        timeoutDisposable = Observable.timer(8, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> onMakeSameGuideTimeout(aLong), throwable -> throwable.printStackTrace());
        CacheUtil.putIntToDefault(KEY_GUIDE_COUNT, ++count);
    }

    public void showScrollGuide(View contentView) {
        if (contentView == null) {
            return;
        }
        boolean shown = CacheUtil.getBooleanFromDefault(KEY_SCROLL_GUIDE_SHOWN, false);
        if (shown) {
            showMakeSameGuide(contentView);
            return;
        }
        scrollGuide = new ScrollGuideView(contentView.getContext());
        scrollGuide.show();
        scrollGuide.setOnClickListener(v -> onScrollGuideClick(contentView, v));

        if (timeoutDisposable != null) {
            timeoutDisposable.dispose();
            timeoutDisposable = null;
        }
        timeoutDisposable = Observable.timer(3, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> onScrollGuideTimeout(contentView, aLong), throwable -> throwable.printStackTrace());
        // The flag is written as soon as the guide appears, so leaving the screen before it closes
        // still counts it as shown.
        CacheUtil.putBooleanToDefault(KEY_SCROLL_GUIDE_SHOWN, true);
    }

    public void dismissScrollGuide(View decorView) {
        if (scrollGuide != null) {
            scrollGuide.dismiss();
            scrollGuide = null;
        }
        // A null view only closes the scroll guide and does not open the bubble.
        if (decorView != null) {
            showMakeSameGuide(decorView);
        }
    }

    public void dismissMakeSameGuide() {
        if (makeSameGuide != null) {
            makeSameGuide.dismiss();
            makeSameGuide = null;
        }
    }

    public void showGuide(View decorView) {
        // guideShown lives only in this instance, unlike the stored flag. A new helper therefore
        // takes the scroll guide path again, and that path falls through to the bubble when the
        // stored flag is already true.
        if (guideShown) {
            showMakeSameGuide(decorView);
        } else {
            guideShown = true;
            showScrollGuide(decorView);
        }
    }

    private void onScrollGuideTimeout(View decorView, Long aLong) throws Exception {
        dismissScrollGuide(decorView);
    }

    private void onMakeSameGuideTimeout(Long aLong) throws Exception {
        dismissMakeSameGuide();
    }

    private void onScrollGuideClick(View decorView, View v) {
        dismissScrollGuide(decorView);
    }
}
