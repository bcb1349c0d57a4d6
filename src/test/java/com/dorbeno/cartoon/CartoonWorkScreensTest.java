/*
 * Drives the cartoon flow past the confirm screen under Robolectric, with a paused main looper and
 * one local BackendServer shared by the class. The wait screen's progress tick runs on a
 * TestScheduler, so each test moves it forward by hand through tick, which also drains the main
 * looper. waitScreen gets the wait activity from the intent the confirm screen starts, and
 * resultScreen builds on it to open the result screen by its ARouter route. The tests then check
 * the leave dialog, the paywall preview, the result mask and compare button, and the phone-binding
 * gate on saving and sharing.
 */
package com.dorbeno.cartoon;

import static com.dorbeno.cartoon.CartoonFlowTest.confirm;
import static com.dorbeno.cartoon.CartoonFlowTest.nextStarted;
import static com.dorbeno.cartoon.CartoonFlowTest.photo;
import static com.dorbeno.cartoon.CartoonFlowTest.style;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Waits.waitUntil;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dorbeno.cartoon.entity.CartoonEntity;
import com.dorbeno.cartoon.entity.CartoonResult;
import com.dorbeno.cartoon.ui.CartoonConfirmActivity;
import com.dorbeno.cartoon.ui.CartoonPreViewActivity;
import com.dorbeno.cartoon.ui.CartoonResultActivity;
import com.dorbeno.cartoon.ui.CartoonWaitActivity;
import com.ks.base.event.BasePaySuccessEvent;
import com.ks.base.views.LoadingDialog;
import com.syridor.common.EventBusUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

/**
 * What follows a made cartoon: the making wait screen, the paywall preview of a VIP style and the
 * result screen with its watermark, pay mask and save/share gates.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CartoonWorkScreensTest {

    /**
     * Started once in startBackend before the first test and stopped in stopBackend after the
     * last, so its routes and recorded requests are shared by all tests here.
     */
    private static BackendServer backend;
    /** The wait screen's 100 ms tick runs on this clock. */
    private final TestScheduler clock = new TestScheduler();

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer();
        backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @After
    public void releaseClock() {
        // Undoes the computation scheduler handler that waitScreen installs, so a later test
        // without a wait screen gets the real scheduler back. The io handler is reset inside
        // waitScreen itself.
        RxJavaPlugins.setComputationSchedulerHandler(null);
    }

    @Test
    public void waitScreenCountsToDoneThenOpensTheResult() throws Exception {
        CartoonWaitActivity wait = waitScreen(style("comic", false));
        TextView progress = wait.findViewById(R.id.making_tip1);
        // Before any clock time passes, the tip reads the making text formatted with 0.
        assertEquals(wait.getString(R.string.cartoon_making, 0), progress.getText().toString());

        // After 5000 ms on the test clock the tip shows 50, which matches one step per 100 ms
        // tick.
        tick(5000);
        assertEquals(wait.getString(R.string.cartoon_making, 50), progress.getText().toString());
        // This brings the clock to 10100 ms, past the 10000 ms that 100 takes at that rate, so the
        // screen opens the result.
        tick(5100);
        Intent result = nextStarted(wait);
        assertEquals(CartoonResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(((CartoonResult) result.getSerializableExtra("result")).isSuccess());
        // The wait screen finishes itself once it has started the result screen.
        assertTrue(wait.isFinishing());
    }

    @Test
    public void backWhileMakingAsksAndCancelLeaves() throws Exception {
        CartoonWaitActivity wait = waitScreen(style("comic", false));
        wait.findViewById(R.id.back_making).performClick();
        // The paused looper holds the click's posted work until it is idled, and the dialog only
        // shows after that.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // getText returns a CharSequence that may be spanned, so the text is compared with
        // contentEquals rather than equals.
        assertTrue(wait.getString(R.string.cartoon_making_content).contentEquals(
                ((TextView) dialog.findViewById(com.ks.base.R.id.tv_content)).getText()));
        dialog.findViewById(com.ks.base.R.id.tv_cancel).performClick();
        // Cancel in the dialog leaves making, so the wait screen finishes.
        assertTrue(wait.isFinishing());
    }

    @Test
    public void vipStyleGoesThroughThePaywallPreviewToTheResult() throws Exception {
        // The true flag selects the style that this test treats as VIP, which routes the finished
        // work to the preview screen instead of the result screen.
        CartoonWaitActivity wait = waitScreen(style("poster", true));
        // 10200 ms passes the 10000 ms of a full count, as in the first test.
        tick(10200);
        Intent preview = nextStarted(wait);
        assertEquals(CartoonPreViewActivity.class.getName(), preview.getComponent().getClassName());

        CartoonPreViewActivity paywall = Robolectric.buildActivity(CartoonPreViewActivity.class, preview).setup().get();
        FrameLayout payView = paywall.findViewById(R.id.vip_container);
        assertEquals(View.VISIBLE, payView.getVisibility());
        // The VIP container holds exactly one child, the pay view.
        assertEquals(1, payView.getChildCount());
        ImageView image = paywall.findViewById(R.id.cartoon_preview_image);
        // The preview image loads off the main thread, so the test polls instead of idling.
        waitUntil(() -> image.getDrawable() != null);
        // The first cashier shows the work sharp.
        assertEquals(View.GONE, paywall.findViewById(R.id.vip_preview_blur_layout).getVisibility());

        // Later cashiers show it blurred.
        CartoonPreViewActivity again = Robolectric.buildActivity(CartoonPreViewActivity.class, preview).setup().get();
        // A second screen built from the same intent counts as a later cashier. Its blur layer
        // appears asynchronously, hence the wait.
        View blur = again.findViewById(R.id.vip_preview_blur_layout);
        waitUntil(() -> blur.getVisibility() == View.VISIBLE);

        // A pay success posted on the event bus makes the first paywall go on to the result
        // screen.
        EventBusUtil.postEvent(new BasePaySuccessEvent());
        Intent result = nextStarted(paywall);
        assertEquals(CartoonResultActivity.class.getName(), result.getComponent().getClassName());
    }

    @Test
    public void resultShowsTheMaskedWorkWhoseMaskOpensPayment() throws Exception {
        CartoonResultActivity screen = resultScreen();
        View mask = screen.findViewById(R.id.cartoon_delete_mask);
        View compare = screen.findViewById(R.id.cartoon_compare_img);
        // Once the compare button is visible, the result has loaded, and the mask and result image
        // can be checked.
        waitUntil(() -> compare.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, mask.getVisibility());
        assertNotNull(((ImageView) screen.findViewById(R.id.cartoon_result_image)).getDrawable());

        // Holding the compare button shows the uploaded photo.
        View origin = screen.findViewById(R.id.cartoon_origin_image);
        // The original photo shows only while the button is held: down shows it and up hides it
        // again.
        compare.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        assertEquals(View.VISIBLE, origin.getVisibility());
        compare.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        assertEquals(View.GONE, origin.getVisibility());

        mask.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        boolean cashier = false;
        // The loop ORs over every fragment, so a pay dialog anywhere in the list passes, whatever
        // its position.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            cashier |= fragment instanceof DialogFragment && fragment.getClass().getName().startsWith("com.ks.pay.");
        }
        assertTrue(cashier);

        // Paying removes the mask once the looper has delivered the event.
        EventBusUtil.postEvent(new BasePaySuccessEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, mask.getVisibility());
    }

    @Test
    public void savingAndSharingWaitForABoundPhone() throws Exception {
        CartoonResultActivity screen = resultScreen();
        View compare = screen.findViewById(R.id.cartoon_compare_img);
        waitUntil(() -> compare.getVisibility() == View.VISIBLE);

        // Neither click may save: there is no saved toast and no insert statement on the content
        // resolver.
        screen.findViewById(R.id.cartoon_save_to_album).performClick();
        screen.findViewById(R.id.cartoon_share_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(screen.getString(R.string.cartoon_saved_to_album), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(screen.getContentResolver()).getInsertStatements().isEmpty());
    }

    @Test
    public void closingTheBindPageLeavesNoLoaderOverTheResult() throws Exception {
        CartoonResultActivity screen = resultScreen();
        View compare = screen.findViewById(R.id.cartoon_compare_img);
        waitUntil(() -> compare.getVisibility() == View.VISIBLE);

        screen.findViewById(R.id.cartoon_save_to_album).performClick();
        // The latest dialog is the prompt that opens phone binding, and its confirm button adds
        // the BindPhoneFragment.
        ShadowDialog.getLatestDialog().findViewById(com.ks.base.R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("BindPhoneFragment")).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Every dialog shown so far is checked, so a LoadingDialog left showing after the bind
        // page closes fails the test.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof LoadingDialog && d.isShowing()));
    }

    /** A photo made in the given style, up to the wait screen the confirm screen opens. */
    private CartoonWaitActivity waitScreen(CartoonEntity entity) throws Exception {
        // This must be set before the confirm screen starts the wait screen, so that the tick
        // subscribes on the test clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        CartoonConfirmActivity confirm = confirm(entity, photo("face.png").getPath());
        // The has_camera_use click is what makes the confirm screen start the wait screen.
        confirm.findViewById(R.id.has_camera_use).performClick();
        Intent wait = nextStarted(confirm);
        // The tick is subscribed on the io scheduler: here at once, so that it is on the clock.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            return Robolectric.buildActivity(CartoonWaitActivity.class, wait).setup().get();
        } finally {
            // Reset in finally, so a failing setup still leaves the io scheduler at its default.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
    }

    /** The result screen of a made work, opened by its route. */
    private CartoonResultActivity resultScreen() throws Exception {
        CartoonWaitActivity wait = waitScreen(style("comic", false));
        // The wait screen's own intent already carries the result extra, which is reused here for
        // the route.
        CartoonResult result = (CartoonResult) wait.getIntent().getSerializableExtra("result");
        ARouter.getInstance().build("/cartoon/result").withSerializable("result", result)
                .navigation(RuntimeEnvironment.getApplication());
        // The route starts its activity from the application context, so the started intent is
        // read from the application's shadow.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CartoonResultActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(CartoonResultActivity.class, opened).setup().get();
    }

    private void tick(long millis) {
        // Moves the TestScheduler forward and then idles the main looper, so tick callbacks and
        // the UI updates they post both run.
        clock.advanceTimeBy(millis, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MotionEvent touch(int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, at x 10 and y 10 with no meta state, which is
        // enough for the compare button's touch handling.
        return MotionEvent.obtain(now, now, action, 10, 10, 0);
    }
}
